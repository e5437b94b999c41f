/*
 * Immutable record of one list entry: uuid, username, url and title.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep

@Keep
data class PasswordListItemData(
        val uuid:String,
        val username:String,
        val url:String,
        val title:String
)
