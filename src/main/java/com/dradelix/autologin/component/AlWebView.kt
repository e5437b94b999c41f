package com.dradelix.autologin.component

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/** A WebView that keeps its clients and a listener its clients report the page to. */
class AlWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        WebView(context, attrs, defStyleAttr) {

    var mWebViewClient: WebViewClient? = null
    var mChromeClient: WebChromeClient? = null
    var mWebViewListener: WebViewListener? = null

    override fun setWebViewClient(client: WebViewClient) {
        mWebViewClient = client
        super.setWebViewClient(client)
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        mChromeClient = client
        super.setWebChromeClient(client)
    }
}
