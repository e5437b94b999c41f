package com.dradelix.autologin.component

import android.webkit.WebChromeClient
import android.webkit.WebView

/** Tells the AlWebView's listener how far the page has loaded. */
open class AlChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        (view as? AlWebView)?.mWebViewListener?.onProgressChange(newProgress)
    }
}
