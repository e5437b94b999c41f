/*
 * Entry record pairing a uuid and url with lists of passwords and usernames.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep

@Keep
data class TransportData(
        val uuid: String,
        val url: String,
        val password: List<String>,
        val username: List<String>
)
