/*
 * Immutable value holding a push message's sender, ids and Unix timestamp.
 */
package com.dradelix.app.push.model

data class PushMessage(
    val from: String,
    val id: String,
    val msgId: String,
    val unixTime: Long
)
