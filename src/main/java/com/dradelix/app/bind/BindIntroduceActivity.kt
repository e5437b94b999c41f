/*
 * Shows a bind confirmation screen that newIntent opens with a bind info string; Connect either
 * asks to drop an existing binding or hands the string to BindManager.bind, then closes the
 * screen. The activity registers itself as the manager's BindListener in onCreate and unregisters
 * in onDestroy, so callbacks reach it only while it exists. Camera permission results go to the
 * extension in BindPermission.kt, which calls back here to open QR capture, show a settings dialog
 * or show a toast.
 */
package com.dradelix.app.bind

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.qrscan.CaptureActivity
import com.dradelix.util.AppSettingsOpener
import dagger.android.AndroidInjection
import timber.log.Timber
import javax.inject.Inject

class BindIntroduceActivity : AppCompatActivity(), BindListener {
    @Inject
    lateinit var mBindManager: BindManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so mBindManager is already set when register runs
        // below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_introduce)
        setupToolbar()
        mBindManager.register(this, this)
        // A missing state extra counts as STATE_CONFIRM, but the buttons get listeners only when
        // bind info is present; without it the confirm group shows and tapping does nothing.
        val state = intent.getIntExtra(EXTRA_STATE, STATE_CONFIRM)
        val bindInfo = intent.getStringExtra(EXTRA_BIND_INFO)
        setConfirmGroupVisible(state)
        if (state == STATE_CONFIRM && bindInfo != null) {
            setupActions(bindInfo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mBindManager.unregister(this)
    }

    private fun setupActions(bindInfo: String) {
        setConfirmGroupVisible(STATE_CONFIRM)
        findViewById<TextView>(AppResources.IdResources.tvActionCancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(AppResources.IdResources.tvActionConnect).setOnClickListener {
            Timber.d("Bind click")
            // With a binding already present the user must choose: the first action leaves
            // everything as it is, and the second drops the current binding; neither one binds
            // bindInfo.
            if (mBindManager.currentBinding() != null) {
                CommonDialogs.showDeleteResDialog(this, R.string.already_bind_extension, R.string.unbind,
                    {
                        finishAfterTransition()
                    },
                    {
                        mBindManager.unbind()
                        finishAfterTransition()
                    })
            } else {
                // The screen closes right after calling bind, without waiting for
                // onBindStateChange.
                mBindManager.bind(this, bindInfo)
                finishAfterTransition()
            }
        }
    }

    /**
     * This callback only logs; it has no effect on the screen.
     */
    override fun onBindStateChange(bindEntity: BindEntity?) {
        Timber.d("onBindStateChange() called with: bindEntity = [$bindEntity]")
    }

    /**
     * Any state other than STATE_CONFIRM hides the whole confirm group.
     */
    private fun setConfirmGroupVisible(state: Int) {
        val groupConfirm = findViewById<Group>(AppResources.IdResources.groupConfirm)
        groupConfirm.visibility =
                if (state == STATE_CONFIRM) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    private fun setupToolbar() {
        // The left toolbar item closes the screen; the title, the divider and the right item are
        // hidden.
        findViewById<TextView>(AppResources.IdResources.toolbarLeft).setOnClickListener { finish() }
        ViewUtils.hide(findViewById(AppResources.IdResources.toolbarTitle))
        ViewUtils.hide(findViewById(AppResources.IdResources.toolbarDivider))
        findViewById<TextView>(AppResources.IdResources.toolbarRight).visibility = View.GONE
    }

    /**
     * Called from the camera permission extension once the permission is granted.
     */
    fun startCaptureActivity() {
        val captureIntent = CaptureActivity.createNormalIntent(this)
        startActivity(captureIntent)
    }

    fun showCameraDeniedToast() {
        val toast = Toast.makeText(this, "camera permission denied", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Used when the camera permission is denied and no rationale should be shown; the positive
     * button opens this app's system settings page.
     */
    fun showPermissionDialog() {
        MaterialDialog.Builder(this)
            .content(R.string.manual_grant_permission)
            .negativeText(R.string.cancel)
            .positiveText(R.string.go_setting)
            .onPositive { _, _ ->
                AppSettingsOpener(this).openAppSettings()
            }
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument call resolves to the extension in BindPermission.kt, not to this
        // override, so it does not recurse.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    companion object {
        private const val EXTRA_STATE = "extra_state"
        private const val EXTRA_BIND_INFO = "extra_bind_info"
        private const val EXTRA_FROM = "extra_from"
        // state in which the bind confirmation actions are shown
        private const val STATE_CONFIRM = 2
        /**
         * The intent always carries STATE_CONFIRM, so an activity started this way shows the
         * confirm actions.
         */
        fun newIntent(context: Context, bindInfo: String, from: String): Intent {
            val intent = Intent(context, BindIntroduceActivity::class.java)
            intent.putExtra(EXTRA_STATE, STATE_CONFIRM)
            intent.putExtra(EXTRA_BIND_INFO, bindInfo)
            intent.putExtra(EXTRA_FROM, from)
            return intent
        }
    }

    @Keep
    data class BindInfo(val aesKey: String, val extensionId: String, val userAgent: String)
}
