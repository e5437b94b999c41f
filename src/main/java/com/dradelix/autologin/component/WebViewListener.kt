package com.dradelix.autologin.component

/** What AlWebView's clients report of the page. */
interface WebViewListener {
    fun onProgressChange(newProgress: Int)
    fun onPageFinished(url: String)
    fun onError(errorCode: Int)
}
