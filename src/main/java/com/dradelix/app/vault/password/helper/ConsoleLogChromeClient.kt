/*
 * Logs each WebView JavaScript console message at debug level, then returns whatever the default
 * WebChromeClient handling returns.
 */
package com.dradelix.app.vault.password.helper

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class ConsoleLogChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.d("javaClass", "Console: ${consoleMessage?.message()} ")
        return super.onConsoleMessage(consoleMessage)
    }
}
