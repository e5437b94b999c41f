/*
 * Mutable pairing of a url string with the list of Cookie objects kept for it.
 */
package com.dradelix.app.bind.channel

import com.dradelix.autologin.cookie.Cookie

data class CookieWrapper(
    var url: String,
    var cookies: List<Cookie>
)
