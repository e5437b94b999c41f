package com.dradelix.autologin.cookie

/**
 * A null expirationDate marks a session cookie; otherwise it holds Unix seconds.
 */
data class Cookie (
    var url: String = "",
    var name: String,
    var value: String,
    var domain: String,
    var path: String,
    var secure: Boolean,
    var httpOnly: Boolean,
    var expirationDate: Long? = null,
    var storeId: String = "0",
    var sameSite: String = "no_restriction") {}
