/*
 * Payload for a new entry holding login credentials, its URL, a type and a remark.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep

@Keep
data class AddCardData(
    val type: String,
    val name: String,
    val username: String,
    val password: String,
    val url: String,
    val remark: String
)
