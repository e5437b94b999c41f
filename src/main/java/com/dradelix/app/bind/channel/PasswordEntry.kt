package com.dradelix.app.bind.channel

/**
 * Every field may be null; the safe getters below return an empty string instead.
 */
data class PasswordEntry(val title: String?,
                         val url: String?,
                         val username: String?,
                         val password: String?) {

    val safeTitle: String
        get() = title ?: ""

    val safeUrl: String
        get() = url ?: ""

    val safeUsername: String
        get() = username ?: ""

    val safePwd: String
        get() = password ?: ""
}
