/*
 * Receives the start, success and failure events of a login run, each carrying a LoginResult.
 */
package com.dradelix.autologin.core

interface AutoLoginCallback{
    fun onLoginSuccess(result: LoginResult)
    fun onLoginStarted(result: LoginResult)
    fun onLoginFailed(result: LoginResult)
}
