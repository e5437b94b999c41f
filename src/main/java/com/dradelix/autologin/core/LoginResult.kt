/*
 * Status text of a login event, plus the cookies recorded since the run started.
 */
package com.dradelix.autologin.core

import com.dradelix.autologin.cookie.Cookie

data class LoginResult(val msg:String, val cookie:List<Cookie>)
