/*
 * Credentials, base URL and optional user agent for one run; a null agent means DEFAULT_UA.
 */
package com.dradelix.autologin.core

data class LoginInfo(val username:String,val password:String,val url:String,val userAgent:String?)
