package com.dradelix.autologin.component

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Tells the AlWebView's listener of finished pages and load errors; subclasses decide on links
 * through shouldOverrideUrlLoading(WebView, Uri).
 */
open class AbstractWebViewClient : WebViewClient() {

    open fun shouldOverrideUrlLoading(view: WebView, url: Uri): Boolean = false

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            shouldOverrideUrlLoading(view, request.url)

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            shouldOverrideUrlLoading(view, Uri.parse(url))

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        (view as? AlWebView)?.mWebViewListener?.onPageFinished(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
            (view as? AlWebView)?.mWebViewListener?.onError(error.errorCode)
        }
    }
}
