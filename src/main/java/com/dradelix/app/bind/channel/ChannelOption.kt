/*
 * Holds channel settings: a case string, an offline-message flag and an optional expiry time.
 */
package com.dradelix.app.bind.channel

data class ChannelOption(
    val case: String,
    val supportOfflineMsg4app: Boolean,
    val offlineMsgExpireTime: Long? = null
)
