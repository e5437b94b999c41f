/*
 * Shows a full-screen loading popup over a web view while it finds the stored site for a url,
 * loads that site's login steps and runs them through the AutoLogin core with the vault entry's
 * username and password. startAutoLogin shows the popup and looks up the site, autoFill loads the
 * steps, and the core either starts or the plain url is loaded instead. The core reports back
 * through the AutoLoginCallback methods, and both success and failure end in finishLogin, which
 * fires finishCallback and dismisses the popup at most once. Separately, loginWithCallbacks reads
 * the core's cookies, stamps them with the site url and hands them to bindManager.
 */
package com.dradelix.app.vault.airlogin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.vault.password.data.WebSite
import com.dradelix.app.vault.password.data.WebSiteRepository
import com.dradelix.app.vault.password.data.WebStep
import com.dradelix.db.VpimEntry
import com.dradelix.autologin.component.AlWebView
import com.dradelix.autologin.core.AutoLogin
import com.dradelix.autologin.core.AutoLoginCallback
import com.dradelix.autologin.core.LoginInfo
import com.dradelix.autologin.core.LoginResult
import timber.log.Timber
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AutoLoginPopup(val activity: Activity, private val webView: AlWebView, val bindManager: BindManager, val entry: VpimEntry, private val finishCallback: ValueCallback<Boolean>) : AutoLoginCallback {
    lateinit var mAutoLoginCore: AutoLogin<WebStep>
    lateinit var mStepList: List<WebStep>
    /**
     * Null until findWebSiteByHost succeeds; loginWithCallbacks then falls back to the web view's
     * own url.
     */
    var website: WebSite? = null
    private var url: String? = null
    /**
     * Set only once steps are handed to the core, and it decides which url the cookies are bound
     * to.
     */
    private var loginStarted = false
    /**
     * Guards finishLogin so finishCallback and the dismiss run at most once per popup instance.
     */
    private var finished = false
    private var currentUrl: String = ""
    private val popupWindow: PopupWindow


    companion object {
        /**
         * Lives in the companion object, so it is shared by every popup instance; finishLogin
         * clears it.
         */
        private var loginInProgress = false
    }

    init {
        initAutoLoginCore()

        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val contentView = View.inflate(activity, R.layout.layout_auto_login_loading, null)

        // Width fills the parent, while height is the display's full pixel height read from the
        // metrics above.
        popupWindow = PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                outMetrics.heightPixels)

        popupWindow.isFocusable = true
        popupWindow.isTouchable = true
        // Focusable so the popup takes input; outside touches are not treated as dismiss requests.
        popupWindow.isOutsideTouchable = false

        popupWindow.setBackgroundDrawable(ColorDrawable())
        // With clipping off, the popup may extend past the screen bounds.
        popupWindow.setClippingEnabled(false)

        // The close button only dismisses the popup; it does not go through finishLogin, so
        // finishCallback is not fired here.
        contentView.findViewById<ImageView>(AppResources.IdResources.ivLoadingClose).setOnClickListener {
            popupWindow.dismiss()
        }

        // Spins around its own centre (pivot 0.5, 0.5), one full turn every 1500 ms at constant
        // speed, and repeatCount -1 makes it repeat forever.
        val rotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f)
        rotateAnimation.duration = 1500
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatMode = Animation.RESTART
        rotateAnimation.repeatCount = -1

        contentView.findViewById<FrameLayout>(AppResources.IdResources.dotContainer).startAnimation(rotateAnimation)
    }

    private fun initAutoLoginCore() {
        mAutoLoginCore = AutoLogin(webView, AutoLoginActivity.AutoLoginMapper(), this)
    }

    override fun onLoginSuccess(result: LoginResult) {
        Timber.d("onSucceed() called with: result = [$result]")
        finishLogin()
    }

    override fun onLoginStarted(result: LoginResult) {
        Timber.d("onStartLogin() called with: result = [$result]")
    }

    override fun onLoginFailed(result: LoginResult) {
        Timber.d("onFailed() called with: result = [$result]")
        finishLogin()
    }

    fun finishLogin() {
        // Cleared before the guard, so even a repeated call resets the shared flag.
        loginInProgress = false
        if (finished)
            return
        finished = true
        // runOnUiThread keeps the popup work on the UI thread whichever thread calls this.
        activity.runOnUiThread {
            finishCallback.onReceiveValue(true)
            popupWindow.dismiss()
        }
    }

    fun startAutoLogin(url: String) {
        this.url = url
        Timber.d("autologin instance = $this url = $url")
        popupWindow.showAtLocation(webView, Gravity.NO_GRAVITY, 0, 0)
        // If no site matches, the url is loaded plainly on the UI thread instead of running steps.
        WebSiteRepository.findWebSiteByHost(url, object : WebSiteRepository.Callback<WebSite> {
            override fun onSuccess(value: WebSite) {
                val result = value
                Timber.d("WebSiteRepo onSuccess() called with: result = [$result]")
                website = result
                autoFill(result.uid)
            }

            override fun onError(error: Exception) {
                val e = error
                activity.runOnUiThread {
                    loadNormalUrl(url)
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun loginWithCallbacks(onFailure: () -> Unit, onSuccess: () -> Unit, shouldBind: Boolean) {
        val webUrl = website?.url ?: webView.url
        // Single.just evaluates getCookies right away on the calling thread; only the map runs on
        // the computation scheduler.
        Single.just(mAutoLoginCore.getCookies())
                .subscribeOn(Schedulers.computation())
                .map { list -> list.map { it.withUrl(webUrl) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    recordEntryUsage()
                    // After scripted steps the cookies bind to the site url, otherwise to the url
                    // the web view first loaded.
                    val bindUrl = if (loginStarted) webUrl else webView.originalUrl
                    bindManager.bindCookies(bindUrl, it, onFailure, onSuccess, shouldBind)
                }
    }

    private fun recordEntryUsage() {
        // Type 1 with the entry UUID is what RecentViewModel later resolves back to a vault entry.
        if (bindManager.isBindEnabled() && entry.uuid != null) {
            val entryId = entry.uuid.toString()
            // type 1: recent item backed by a vault entry
            bindManager.recordUsage(entryId, 1)
        }
    }

    private fun loadNormalUrl(url: String) {
        loginStarted = false
        // An empty url is reported as a failure, which still ends in finishLogin.
        if (url.isEmpty()) {
            onLoginFailed(LoginResult("", emptyList()))
        } else {
            finishLogin()
            Timber.d("onNormalLoadUrl() called url  = $url")
            currentUrl = if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
            webView.loadUrl(currentUrl)
        }
    }

    private fun autoFill(uid: String) {
        WebSiteRepository.loadWebSteps(uid, object : WebSiteRepository.Callback<List<WebStep>> {
            override fun onSuccess(value: List<WebStep>) {
                val result = value
                // Proceeds only while website is set; the lookup's success path sets it before
                // calling autoFill.
                website?.let {
                    mStepList = result
                    if (mStepList.isEmpty()) {
                        // A site with no steps falls back to a plain load, and a null url becomes
                        // "" and so counts as a failure.
                        loadNormalUrl(url ?: "")
                    } else {
                        loginStarted = true
                        mAutoLoginCore.start(LoginInfo(entry.username, entry.password, it.url, it.userAgent), result)
                    }
                }
            }

            override fun onError(error: Exception) {
                val e = error
                activity.applicationContext?.run {
                    val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
                // Reports failure with code "NOT_FIND_WEB_STEP", which finishes the popup through
                // finishLogin.
                onLoginFailed(LoginResult("NOT_FIND_WEB_STEP", emptyList()))
            }
        })
    }
}
