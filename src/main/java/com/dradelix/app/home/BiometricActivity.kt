package com.dradelix.app.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.dradelix.app.R
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.BiometricAuthCallback
import com.dradelix.app.global.setBiometric
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.util.StatusBarUtils
import java.lang.ref.WeakReference

/**
 * Offered right after the app passcode or the system lock is set up, when a fingerprint is usable:
 * the user proves a fingerprint once to turn biometric unlock on (bio type 1), or skips. Either way
 * home opens next. It is whitelisted in the bouncer and has no injector.
 */
class BiometricActivity : AppCompatActivity() {

    private var biometricPrompt: BiometricPrompt? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biometric)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        findViewById<TextView>(R.id.tvBiometricEnable).setOnClickListener { requestBiometric() }
        findViewById<TextView>(R.id.tvBiometricSkip).setOnClickListener { openHome() }
    }

    private fun requestBiometric() {
        biometricPrompt?.cancelAuthentication()
        val prompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this), AuthCallback(this))
        biometricPrompt = prompt
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.verify_by_biometric))
                .setNegativeButtonText(getString(R.string.biometric_skip))
                .build()
        )
    }

    private fun onBiometricVerified() {
        setBiometric(this, 1)
        ToastUtils.showToast(this, R.string.biometric_enabled)
        openHome()
    }

    private fun openHome() {
        AppGlobals.markHomeOpened()
        startActivity(HomeActivity.newIntent(this))
        finish()
    }

    /**
     * The lock is already set, so back goes on to home like skipping.
     */
    override fun onBackPressed() {
        openHome()
    }

    override fun onPause() {
        super.onPause()
        biometricPrompt?.cancelAuthentication()
    }

    class AuthCallback(activity: BiometricActivity) : BiometricAuthCallback() {
        private val activityRef = WeakReference(activity)

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            activityRef.get()?.onBiometricVerified()
        }

        /**
         * A cancel leaves the choice open; any other error is shown.
         */
        override fun onError(errorCode: Int, errString: CharSequence) {
            val activity = activityRef.get() ?: return
            if (errorCode != BiometricPrompt.ERROR_USER_CANCELED &&
                errorCode != BiometricPrompt.ERROR_CANCELED &&
                errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                ToastUtils.showToast(activity, errString.toString())
            }
        }
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, BiometricActivity::class.java)
    }
}
