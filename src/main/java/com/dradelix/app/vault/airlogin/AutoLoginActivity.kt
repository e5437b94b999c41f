/*
 * Opens a vault entry's site in an in-app web view and drives an automatic login into it. onCreate
 * configures the web view, attaches the autofill JavaScript bridge, looks up the entry from the
 * intent extras, then posts a runnable that starts the login through the popup delegate. The
 * confirm button hands the session over through that delegate and finishes with a result code,
 * while cancel just finishes. onDestroy detaches and destroys the web view and clears all cookies.
 */
package com.dradelix.app.vault.airlogin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradelix.db.VpimEntry
import com.dradelix.app.AppResources
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ScriptInjector
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.settings.AchievementData
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.vault.autofill.js.AutofillObject
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.data.WebStep
import com.dradelix.autologin.command.AutoLoginItem
import com.dradelix.autologin.command.CommandAdapter
import com.dradelix.autologin.component.AbstractWebViewClient
import com.dradelix.autologin.component.AlChromeClient
import com.dradelix.autologin.component.AlWebView
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.UUID
import javax.inject.Inject

class AutoLoginActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, vaultPosition: Int, uuid: String, isFromExtension: Boolean): Intent {
            val intent = Intent(context, AutoLoginActivity::class.java)
            intent.putExtra("UUID", uuid)
            intent.putExtra("position", vaultPosition)
            intent.putExtra("EXTRA_IS_FROM_EXTENSION", isFromExtension)

            return intent
        }
    }

    /**
     * The url, username and password are assigned only when loadEntry finds an entry.
     */
    private lateinit var webView: AlWebView
    private lateinit var url: String
    private lateinit var username: String
    private lateinit var password: String

    private var autologinEntry: VpimEntry? = null

    /**
     * Assigned only in onCreate, and only when an entry was found.
     */
    private lateinit var loginDelegate:AutoLoginPopup
    @Inject lateinit var achievementsDao: AchievementDao
    private var fromExtension:Boolean = false

    @Inject
    lateinit var mBindManager : BindManager

    /**
     * Back first walks the web view's own page history and only then leaves the activity.
     */
    override fun onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack()
        }else{
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auto_login)

        webView = findViewById(AppResources.IdResources.autoWebView) as AlWebView

        val webSettings = webView.getSettings()

        webSettings.setJavaScriptEnabled(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        // Wide viewport plus overview mode lays pages out at full width and zooms them out to fit
        // the screen.
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(true)

        webView.setWebViewClient(AutoLoginWebViewClient())
        webView.setWebChromeClient(AlChromeClient())

        val autofill = AutofillObject(WeakReference(this), webView)
        // Page scripts reach the bridge under the class's simple name, AutofillObject.
        webView.addJavascriptInterface(autofill, AutofillObject::class.java.simpleName)

        // The listeners are only registered here; they touch loginDelegate when clicked, not now.
        setupConfirmButtons()

        loadEntry(intent)

        autologinEntry?.let { entry ->

            autofill.setAutologinEntry(entry)

            // The popup reports a Boolean here; 500 ms later the script injector runs against the
            // page, and the confirm bar is hidden straight away.
            val callback = ValueCallback<Boolean> {
                Timber.d("AutoLoginDelegate() called $it")
                webView.postDelayed({ScriptInjector.injectWhenLoaded(webView)}, 500)

                findViewById<LinearLayout>(IdResources.confirmLayout).hide()
            }

            loginDelegate = AutoLoginPopup(this,webView,mBindManager,entry,callback)

            // Posting defers the login start until after onCreate returns, so the delegate and
            // view are fully set up.
            webView.post(PostLoadRunnable(entry,this,autofill))
        }
    }

    /**
     * Rather than reusing this instance, a new intent finishes it and starts a fresh one, so
     * onCreate loads the new entry.
     */
    override fun onNewIntent(intent:Intent?){
        super.onNewIntent(intent)

        Timber.d("onNewIntent() called with: intent = [" + intent + "]")

        if (intent == null) {
            finish()
            return
        }

        finish()

        startActivity(intent)
    }

    private fun setupConfirmButtons(){
        findViewById<TextView>(IdResources.tvConfirm).setOnClickListener {
            // The first callback finishes with result code 2. The second unlocks an achievement on
            // the given view's queue, shows a toast and finishes with -1, which is RESULT_OK.
            loginDelegate.loginWithCallbacks({
                setResult(2)
                finish()
            },{
                it.post { AchievementData.AchievementRegistry.unlock(this, achievementsDao) }

                ToastUtils.showToast(this, "页面已跨屏至浏览器")
                setResult(-1)
                finish()
            },fromExtension )
        }

        findViewById<TextView>(IdResources.tvCancel).setOnClickListener {
            finish()
        }
    }

    private fun loadEntry(intent: Intent){
        // A missing position yields -1, and a missing or blank UUID leaves uuidt null.
        var vaultPosition = intent.getIntExtra("position", -1)
        var uuid = intent.getStringExtra("UUID")
        fromExtension = intent.getBooleanExtra("EXTRA_IS_FROM_EXTENSION", false)

        var uuidt : UUID? = null
        // Only parse when something other than spaces or control characters is left
        if (uuid != null && uuid.trim { it <= ' ' }.isNotEmpty()) {
            // Non-blank text that is not a valid UUID makes fromString throw.
            uuidt = UUID.fromString(uuid)
        }

        // A null result skips the field setup and triggers the alert below.
        autologinEntry = VaultDatabaseManager.getInstance().findEntry(vaultPosition, uuidt)

        autologinEntry?.let { entry ->
            url = entry.url
            username = entry.username
            password = entry.password

        } ?: run {
            // Dismissing the alert finishes the activity; onCreate has already skipped the
            // delegate setup because the entry is null.
            CommonDialogs.showAlertDialog(this, R.string.entry_not_found) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // The view is detached from its parent before it is torn down and destroyed.
        val parent = webView.getParent()
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }

        webView.stopLoading()
        webView.getSettings().setJavaScriptEnabled(false)
        webView.clearHistory()
        webView.clearView()

        webView.removeAllViews()
        webView.destroy()

        // CookieManager is shared across the app, so this clears cookies for every web view, not
        // just this one; the callback only logs the outcome.
        CookieManager.getInstance().removeAllCookies(CookieRemovalCallback)
        super.onDestroy()
    }

    class AutoLoginWebViewClient : AbstractWebViewClient() {
        private val urlRouter = LinkParser()

        /**
         * Returning true for an action link stops the web view from loading it; every other URL
         * falls through to the base client.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: Uri): Boolean {
            when (urlRouter.parse(url)) {
                is LinkParser.LinkType.ActionLink -> {
                    return true
                }
                else -> {
                }
            }

            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    class PostLoadRunnable(private val entry: VpimEntry, private val activity: AutoLoginActivity, private val autofill: AutofillObject) : Runnable {
        override fun run() {
            // Reads loginDelegate from the activity, so it must run after onCreate has assigned
            // it.
            activity.loginDelegate.startAutoLogin(entry.url)
        }
    }

    object CookieRemovalCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(value: Boolean?) {
            onCookiesRemoved(value)
        }
        private fun onCookiesRemoved(value: Boolean?) {
            Timber.d("onDestroy() removeAllCookies " + value)
        }
    }

    class AutoLoginMapper: CommandAdapter<WebStep> {

        override fun convertAll(tList: List<WebStep>): List<AutoLoginItem> {
            return super.convertAll(tList)
        }

        override fun convert(t: WebStep): AutoLoginItem {
            // Null command, target, value or comment fields become empty strings; sequence passes
            // through unchanged.
            return AutoLoginItem(t.command ?: "", t.target ?: "",t.value ?: "",t.comment ?: "",t.sequence)
        }
    }
}
