/*
 * Configures the AlWebView for script-driven pages and bridges it to a PageListener. Setup applies
 * the settings, registers this object as "nativeObject" and reads base.js from assets. When load
 * progress reaches 90, the base script is evaluated once per page, and its completion calls
 * onScriptInjected. Progress below 90 clears the flag, so the next page is injected again. The
 * page reports back through onJsNotify, whose parsed result is posted to the view thread for
 * onResult.
 */
package com.dradelix.autologin.core

import android.content.pm.ApplicationInfo
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.dradelix.autologin.Logger
import com.dradelix.autologin.command.ResultParser
import com.dradelix.autologin.command.StepResult
import com.dradelix.autologin.component.AbstractWebViewClient
import com.dradelix.autologin.component.AlChromeClient
import com.dradelix.autologin.component.AlWebView
import com.dradelix.autologin.component.WebViewListener
import java.io.BufferedReader
import java.io.InputStreamReader

class WebViewContainer(private val webView: AlWebView, private val pageListener: PageListener) : WebViewListener {
    override fun onProgressChange(newProgress: Int) {
        // Progress 95 injects; a new navigation that drops progress to 10 resets isInjected.
        if (newProgress >= 90) {
            if (!isInjected) {
                isInjected = true
                webView.evaluateJavascript(baseJs, object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        onBaseJsEvaluated(value)
                    }

                    fun onBaseJsEvaluated(value: String?) {
                        pageListener.onScriptInjected()
                    }

                })
            }

        } else {
            isInjected = false
        }

    }

    override fun onPageFinished(url: String) {
    }

    /**
     * Only -2, the WebViewClient host-lookup error code, is turned into a failed result at step
     * -1.
     */
    override fun onError(errorCode: Int) {
        if (errorCode == -2) {
            pageListener.onResult(StepResult(-1,"failed"))
        }
    }

    private var isInjected = false

    init {
        // Clients already set on the view are kept; defaults are installed only when missing.
        if(webView.mWebViewClient == null){
            webView.webViewClient = AbstractWebViewClient()
        }
        if(webView.mChromeClient == null){
            webView.webChromeClient = AlChromeClient()
        }
        webView.mWebViewListener = this

        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.useWideViewPort = true
        webView.setInitialScale(1)
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled=true
        webView.settings.databaseEnabled=true
        // Remote contents debugging is switched on only for debuggable builds.
        if ((webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // The page script reaches onJsNotify through this name.
        webView.addJavascriptInterface(this, "nativeObject")
        loadBaseJs()
    }

    lateinit var baseJs: String

    /**
     * Lines are joined with no newline between them.
     */
    private fun loadBaseJs() {
        BufferedReader(InputStreamReader(webView.context.assets.open("base.js"))).use { br ->
            var line = br.readLine()
            val sb = StringBuilder()
            while (line != null) {
                sb.append(line)
                line = br.readLine()
            }
            baseJs = sb.toString()
        }
        Logger.log("loadBaseJs  = \n$baseJs")
    }

    fun executeJs(javascript: String) {
        webView.evaluateJavascript(javascript,NoOpValueCallback)
    }

    @JavascriptInterface
    fun onJsNotify(result: String) {
        Logger.log("JsNotity() called $result")
        webView.post { pageListener.onResult(ResultParser.parse(result)) }
    }

    fun loadUrl(url:String,userAgent:String?){
        Logger.log("loadUrl $url")
        // A null user agent falls back to DEFAULT_UA.
        webView.settings.userAgentString =  userAgent ?: DEFAULT_UA
        webView.loadUrl(url)
    }

    /**
     * Shared callback that discards the script's return value.
     */
    private object NoOpValueCallback: ValueCallback<String>{
        override fun onReceiveValue(p0: String?) {
        }
    }

    interface PageListener {
        fun onResult(result: StepResult)
        fun onScriptInjected()
    }

    companion object {
        const val DEFAULT_UA= "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_4) AppleWebKit/537.36 (KHTML, like Gecko)"
    }
}
