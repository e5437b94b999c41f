/*
 * Sets a cookie's url in place and returns the same cookie.
 */
package com.dradelix.app.vault.airlogin

import com.dradelix.autologin.cookie.Cookie

fun Cookie.withUrl(url: String): Cookie = apply { this.url = url }
