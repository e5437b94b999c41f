/*
 * Shows the app's About screen: a version line, links to permission settings and to the agreement
 * and privacy pages, and a manual update check. onCreate builds the version text, then wires each
 * row; setupToolbar must run after setContentView so the toolbar views exist. The permission and
 * document rows share the canClick throttle, whose getter also records the click time, so each
 * read can use up the 500 ms window. The update row registers a listener on the shared
 * UpdateManager instance and then calls check(); that listener shows and hides the progress
 * overlay and reports the result in a toast.
 */
package com.dradelix.app.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.update.UpdateCallbackAdapter
import com.dradelix.update.UpdateManager
import com.dradelix.update.model.UpdateInfo
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.StatusBarUtils

class AboutActivity: AppCompatActivity()  {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AboutActivity::class.java)
        }
    }
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setupToolbar()
        val builder = StringBuilder()
        builder.append(getString(R.string.current_verison))
        // Keeps only the text after the literal's first 'v'; with the lines below the result is
        // "1.3.0" + "." + 2402, giving "1.3.0.2402".
        builder.append("leakzero-v1.3.0".substringAfter('v'))
        builder.append(".")
        builder.append(2402)
        if ("production" == "develop") {
            builder.append("\n")
            builder.append("leakzero-v1.3.0-2402")
        }
        if ("free" != "free") {
            builder.append("\n(")
            builder.append("free".toUpperCase())
            builder.append(")")
        }
        findViewById<TextView>(AppResources.IdResources.version).text = builder.toString()

        // Tries the permission settings page first; if that throws, it reports the failure to
        // Sentry and opens the general app settings page instead.
        findViewById<TextView>(AppResources.IdResources.permissions).setOnClickListener {
            if (canClick) {
                try {
                    AppSettingsOpener(it.context)
                            .openPermissionSettings()
                } catch (e: Exception) {
                    io.sentry.Sentry.capture("jumpPermission Failed , go default Setting")
                    AppSettingsOpener(it.context).openAppSettings()
                }
            }
        }

        findViewById<TextView>(AppResources.IdResources.agreements).setOnClickListener {
            if (canClick)startActivity(HelpAndFeedbackActivity.createAgreementsIntent(this))
        }

        findViewById<TextView>(AppResources.IdResources.privacyPolicy).setOnClickListener {
            if (canClick)startActivity(HelpAndFeedbackActivity.createPrivacyPolicyIntent(this))
        }

        // This row does not read canClick, so repeated taps each register a new listener and call
        // check() again.
        findViewById<TextView>(AppResources.IdResources.checkUpdate).setOnClickListener {
            UpdateManager.getInstance().setListener(object : UpdateCallbackAdapter() {
                override fun onStart() {
                    super.onStart()
                    // The progress overlay shown here stays visible until onFinished hides it.
                    val constraintLayout = findViewById<ConstraintLayout>(AppResources.IdResources.progressBarContainer)
                    ViewUtils.showView(constraintLayout)
                }

                override fun onNoUpdate() {
                    super.onNoUpdate()
                    showMessage(getString(R.string.update_no_new_version))
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    showMessage(getString(R.string.request_failed_please_check_network))
                }

                override fun onDownloaded(updateInfo: UpdateInfo?) {
                    super.onDownloaded(updateInfo)
                    showMessage(getString(R.string.update_no_new_version))
                }

                // Only calls super, so no message is shown here and the overlay stays until
                // onFinished.
                override fun onUpdateAvailable(updateInfo: UpdateInfo) {
                    super.onUpdateAvailable(updateInfo)
                }

                override fun onFinished() {
                    super.onFinished()
                    val constraintLayout = findViewById<ConstraintLayout>(AppResources.IdResources.progressBarContainer)
                    ViewUtils.goneView(constraintLayout)
                }
            }).check()
        }
    }

    /**
     * 设置ToolBar
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(AppResources.IdResources.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(AppResources.IdResources.toolbarLeft).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.settings_about)
        val toolbarRight = findViewById<TextView>(AppResources.IdResources.toolbarRight)
        ViewUtils.goneView(toolbarRight)
    }

    private fun showMessage(message: String) {
        ToastUtils.showToast(this, message)
    }

    /**
     * Reading this property has a side effect: a true result moves lastClickTime forward, while a
     * false result leaves it as it is. lastClickTime starts at 0, so the first tap passes. Taps at
     * 1000 ms and 1300 ms give true then false, because 300 is not above 500; a tap at 1600 ms
     * then passes, since 600 > 500 measured from the last accepted tap.
     */
    private val canClick: Boolean
        get(){
            val newTime = System.currentTimeMillis()
            //禁止快速点击，按钮只能0.5秒内只能点击一次
            if (newTime - lastClickTime > 500) {
                lastClickTime = newTime
                return true
            }
            return false
        }
}
