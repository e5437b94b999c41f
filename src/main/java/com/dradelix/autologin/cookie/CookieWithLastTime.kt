package com.dradelix.autologin.cookie

/**
 * lastAccess holds Unix seconds converted from the store's microsecond timestamp.
 */
data class CookieWithLastTime(
    val cookie: Cookie,
    var lastAccess: Long
)
