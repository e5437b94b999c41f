package com.dradelix.app.bind.channel

/**
 * errcode defaults to 200; errMsg and data must always be supplied.
 */
data class LoginMsg(var action: String,
                    var errcode: Int = 200,
                    var errMsg: String,
                    var data: CookieWrapper
)
