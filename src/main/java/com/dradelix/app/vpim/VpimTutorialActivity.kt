/*
 * Shows a help page in a WebView and lets the page call back into the activity through a
 * JavaScript bridge. setupWebView installs TutorialWebViewClient, enables JavaScript, registers
 * the activity as js_android and loads the fixed URL. Both bridge methods record the tutorial as
 * played in VpimRecentStore and then close the screen. onStart and onStop post marker events on
 * the default EventBus.
 */
package com.dradelix.app.vpim

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.config.UrlConfig
import com.dradelix.app.vpim.store.VpimRecentStore
import com.dradelix.util.StatusBarUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_vpim_tutorial.*
import org.greenrobot.eventbus.EventBus

class VpimTutorialActivity : BaseActivity() {

    companion object {
        private const val VPIM_TUTORIAL_URL = "https://h5.app.example/android-a11y-help/"
    }

    @Inject
    lateinit var vpimRecentDataStore: VpimRecentStore

    class StartEvent

    class StopEvent

    class TutorialWebViewClient : WebViewClient() {

        /**
         * Keeps the WebView it was posted on, so the retry reloads that same view.
         */
        class ReloadRunnable(val view: WebView) : Runnable {

            override fun run() {
                // Retries load the address from UrlConfig.tutorialUrl(). The first load in
                // setupWebView uses VPIM_TUTORIAL_URL.
                view.loadUrl(UrlConfig.tutorialUrl())
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Show the offline page when there is no connection, then retry after a delay
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reading errorCode and description requires API 23, hence the version check. Only
                // a host-lookup error with exactly this description switches to the bundled page.
                if (error?.errorCode == ERROR_HOST_LOOKUP
                        && error.description == "net::ERR_INTERNET_DISCONNECTED" && view != null) {
                    view.loadUrl("file:///android_asset/error.html")
                }
            }
            // Posted only for main-frame errors, so each failed page load schedules
            // another reload 5000 ms later.
            if (request?.isForMainFrame == true) {
                view?.postDelayed(ReloadRunnable(view), 5000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_tutorial)
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack, false)
        setupWebView()
    }

    private fun setupWebView() {
        tutorialContent.webViewClient = TutorialWebViewClient()
        tutorialContent.settings.javaScriptEnabled = true
        // Every public method marked @JavascriptInterface on this activity becomes callable from
        // page scripts under the name js_android.
        tutorialContent.addJavascriptInterface(this, "js_android")
        tutorialContent.loadUrl(VPIM_TUTORIAL_URL)
    }

    @JavascriptInterface
    fun openWeChat() {
        vpimRecentDataStore.markTutorialPlayed()
        // When the accessibility service is off, the flag is stored and the system accessibility
        // settings open instead. finish runs in both branches.
        if (VpimUtils.isAccessibilityServiceEnabled(this)) {
            VpimUtils.openWeChat(this)
        } else {
            vpimRecentDataStore.isGotoWechat = true
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
        finish()
    }

    @JavascriptInterface
    fun finishFromJs() {
        vpimRecentDataStore.markTutorialPlayed()
        finish()
    }

    override fun onStart() {
        EventBus.getDefault().post(StartEvent())
        super.onStart()
    }

    /**
     * The event is posted before the superclass call, so subscribers hear of the stop first.
     */
    override fun onStop() {
        EventBus.getDefault().post(StopEvent())
        super.onStop()
    }
}
