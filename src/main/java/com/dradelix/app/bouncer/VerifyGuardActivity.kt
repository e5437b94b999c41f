/*
 * Shows the app-lock screen. It finishes with RESULT_OK once the user proves who they are, or with
 * result code 10 on back or a failed system credential check. Each resume reads the bouncer type.
 * Type 1 shows a passcode form whose biometric button may be clicked automatically; type 2 tries
 * BiometricPrompt and falls back to the system confirm-credential screen. Every success calls
 * AppGlobals.markVerified, and a resume that finds the session already verified finishes at once.
 * The isAtTop and systemVerifyInProgress flags stop the credential screen from starting while
 * paused or twice.
 */
package com.dradelix.app.bouncer

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dradelix.app.BuildConfig
import com.dradelix.app.R
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.BiometricAuthCallback
import com.dradelix.app.global.view.gone
import com.dradelix.app.global.view.invisible
import com.dradelix.app.global.view.show
import com.dradelix.app.global.getBiometric
import com.dradelix.app.global.getBouncerType
import com.dradelix.app.global.savePasscodeHash
import com.dradelix.app.global.verifyPasscodeHash
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.FingerprintHelper
import com.dradelix.util.StatusBarUtils
import logging.report.ErrorReporter
import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * 应用锁验证界面：应用密码、生物识别或系统锁屏验证
 */
class VerifyGuardActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, VerifyGuardActivity::class.java)
        }
    }

    /**
     * Resolved on first use, which only happens on the system credential path.
     */
    private val keyguardManager: KeyguardManager by lazy {
        getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }
    /**
     * True from onResume until onPause; requestSystemVerify refuses to launch while it is false.
     */
    private var isAtTop = false
    /**
     * Set when the credential screen is launched and cleared in onActivityResult for request 1001.
     * While it is set, no second credential screen starts and onResume does not take its early
     * finish.
     */
    private var systemVerifyInProgress = false
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Counts wrong passcodes in this instance; a success resets it to 0.
     */
    private var failedAttempts = 0
    /**
     * Kept so the next setupAppGuardLayout call can remove this watcher before adding a new one.
     */
    private var pwdWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_guard)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        if (BuildConfig.FLAVOR == "yunyin") {
            findViewById<ImageView>(R.id.logo).invisible()
            findViewById<ImageView>(R.id.logo2).invisible()
            findViewById<TextView>(R.id.tvDescribe1).invisible()
            findViewById<TextView>(R.id.tvDescribe2).invisible()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 保存空的 Bundle，不让系统恢复此界面的状态
        super.onSaveInstanceState(Bundle())
        ErrorReporter.debug("onSaveInstanceState() called with: outState = [$outState]")
    }

    override fun onPause() {
        super.onPause()
        ErrorReporter.debug("onPause() called")
        isAtTop = false
        // Stopping the prompt here means it is started again by the next onResume rather than left
        // running behind other screens.
        biometricPrompt?.cancelAuthentication()
    }

    /**
     * Launches the system confirm-credential screen with request code 1001 and excludes it from
     * recents. If building or starting that intent throws, the exception is sent to Sentry and
     * HomeActivity is opened instead.
     */
    private fun requestSystemVerify() {
        if (systemVerifyInProgress) {
            ErrorReporter.debug("goSystemUnlock , cancel requestSystemVerify")
            return
        }
        ErrorReporter.debug("requestSystemVerify() called")
        if (!isAtTop) {
            ErrorReporter.debug("activity is not at top  , cancel requestSystemVerify")
            return
        }
        systemVerifyInProgress = true
        try {
            val confirmCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                getString(R.string.verify_secure_setting_title),
                getString(R.string.empty)
            )
            confirmCredentialIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivityForResult(confirmCredentialIntent, 1001)
        } catch (e: Exception) {
            io.sentry.Sentry.capture(e)
            startActivity(HomeActivity.newIntent(this))
        }
    }

    override fun onResume() {
        super.onResume()
        isAtTop = true

        // While a credential screen is pending this shortcut is skipped, and onActivityResult
        // decides the result.
        if (AppGlobals.isVerified() && !systemVerifyInProgress) {
            biometricPrompt?.cancelAuthentication()
            setResult(RESULT_OK)
            finish()
            return
        }

        when (getBouncerType(this)) {
            // 应用密码
            1 -> {
                setupAppGuardLayout()
                if (getBiometric(this) != 0) {
                    // The click runs requestBiometricVerify, just as a tap would, so the prompt
                    // opens over the passcode form.
                    findViewById<ImageView>(R.id.ivBiometric).performClick()
                }
            }
            // 系统锁屏验证
            2 -> {
                showBiometricLayout()
                // With biometrics off, type 2 goes straight to the credential screen. With
                // biometrics on, it falls back to that screen only when requestBiometricVerify
                // reports fingerprint auth unavailable.
                if (getBiometric(this) == 0) {
                    requestSystemVerify()
                } else if (!requestBiometricVerify()) {
                    requestSystemVerify()
                }
            }
            else -> {}
        }
    }

    private fun showBiometricLayout() {
        findViewById<ConstraintLayout>(R.id.appGuardLayout).gone()
        findViewById<ConstraintLayout>(R.id.biometricLayout).show()
    }

    /**
     * Runs on every type-1 resume and after each biometric error. The old text watcher is removed
     * first so watchers do not pile up. The click and editor listeners are simply replaced, since
     * a view holds one of each.
     */
    private fun setupAppGuardLayout() {
        findViewById<ConstraintLayout>(R.id.biometricLayout).gone()
        findViewById<ConstraintLayout>(R.id.appGuardLayout).show()
        pwdWatcher?.let { findViewById<EditText>(R.id.etVerifyPwd).removeTextChangedListener(it) }
        pwdWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Letter spacing widens to 0.2 only while there is text, so an empty field keeps
                // normal spacing.
                if (s.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etVerifyPwd).letterSpacing = 0f
                } else {
                    findViewById<EditText>(R.id.etVerifyPwd).letterSpacing = 0.2f
                }
            }
        }
        findViewById<EditText>(R.id.etVerifyPwd).addTextChangedListener(pwdWatcher)

        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            submitPasscode()
        }
        findViewById<EditText>(R.id.etVerifyPwd).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Only the IME Done action submits and consumes the event; other actions return
                // false and keep their default handling.
                EditorInfo.IME_ACTION_DONE -> {
                    submitPasscode()
                    true
                }
                else -> false
            }
        }


        val isShowBioMetric = getBiometric(this) != 0
        findViewById<ImageView>(R.id.ivBiometric).visibility =
            if (isShowBioMetric) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivBiometric).setOnClickListener {
            requestBiometricVerify()
        }
    }

    /**
     * Returns false with nothing started when FingerprintHelper finds no usable fingerprint.
     * Otherwise it cancels any earlier prompt, builds a new one and returns true before
     * authentication has begun. authenticate is posted to the layout so that it runs after the
     * current message; its outcome arrives later in AuthCallback.
     */
    private fun requestBiometricVerify(): Boolean {
        ErrorReporter.debug("requestBiometricVerify() called")
        if (!FingerprintHelper(this).isFingerprintAuthAvailable()) {
            ErrorReporter.debug("requestBiometricVerify() fp is invalid")
            return false
        }
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = createBiometricPrompt()
        findViewById<ConstraintLayout>(R.id.biometricLayout).post {
            try {
                val info = buildPromptInfo()
                biometricPrompt?.authenticate(info)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 手动设置指纹框点击外部不可取消
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && AppUtils.isDialogFixRequired()) {
            // The 100 ms delay gives the prompt's DialogFragment time to be added before
            // outside-touch cancelling is turned off on it.
            findViewById<ConstraintLayout>(R.id.biometricLayout).postDelayed({
                val fragments = supportFragmentManager.fragments
                for (fragment in fragments) {
                    if (fragment is DialogFragment) {
                        val dialog = fragment.dialog
                        dialog?.setCanceledOnTouchOutside(false)
                    }
                }
            }, 100)
        }
        return true
    }

    /**
     * The main executor delivers callbacks on the UI thread, so AuthCallback can touch views
     * directly.
     */
    private fun createBiometricPrompt(): BiometricPrompt {
        return BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            AuthCallback(this)
        )
    }

    /**
     * Pressing the negative button ends in AuthCallback.onError with ERROR_NEGATIVE_BUTTON. That
     * error falls back like any other and also shows its toast.
     */
    private fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.verify_by_biometric))
            .setNegativeButtonText(getString(R.string.verify_use_passcode))
            .build()
    }


    /**
     * Holds the activity only weakly, so a prompt outliving the screen does not keep it alive.
     * Callbacks that arrive after the activity is gone do nothing.
     */
    class AuthCallback(activity: VerifyGuardActivity) : BiometricAuthCallback() {
        private val activityRef: WeakReference<VerifyGuardActivity?> = WeakReference(activity)
        override fun onError(errorCode: Int, errString: CharSequence) {
            ErrorReporter.debug("onSafeError() called with: errorCode = [$errorCode], errString = [$errString]")
            val vg = activityRef.get() ?: return
            vg.apply {
                // Type 1 rebuilds the passcode form. Type 2 retries the credential screen after
                // 200 ms, and requestSystemVerify still drops that retry if the activity is paused
                // or a credential screen is already up.
                when (getBouncerType(this)) {
                    1 -> {
                        setupAppGuardLayout()
                    }
                    2 -> {
                        findViewById<ConstraintLayout>(R.id.biometricLayout).postDelayed({
                            requestSystemVerify()
                        }, 200)
                    }
                    else -> {}
                }
                // A cancel, by the user or by this screen, gives no toast. Every other error
                // shows its message.
                if (errorCode != BiometricPrompt.ERROR_USER_CANCELED &&
                    errorCode != BiometricPrompt.ERROR_CANCELED) {
                    ToastUtils.showToast(this, message = errString.toString())
                }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            val vg = activityRef.get() ?: return
            vg.onVerifySuccess()
        }
    }

    /**
     * This is the shared end for biometric and passcode success. Marking the session verified lets
     * onResume here and AppBouncer.requestKeyguardActivity skip asking again.
     */
    private fun onVerifySuccess() {
        ToastUtils.showToast(this, message = getString(R.string.verify_success))
        AppGlobals.markVerified()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * With no stored hash, the typed text is compared in plain form with
     * KeyStoreCrypto.getPassword. With a stored hash, the text goes through hashPasscode and
     * verifyPasscodeHash decides.
     */
    private fun submitPasscode() {
        val passwordEdit = findViewById<EditText>(R.id.etVerifyPwd)
        val userInput = passwordEdit.text.toString()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val storedHash = prefs.getString("key_app_pass_code", "")

        val isValid: Boolean
        if (storedHash.isNullOrEmpty()) {
            isValid = KeyStoreCrypto.getPassword(this) == userInput
        } else {
            val hashedInput = hashPasscode(userInput)
            isValid = verifyPasscodeHash(this, hashedInput)
        }
        // After a match against the stored hash, the passcode goes to KeyStoreCrypto.savePassword and
        // savePasscodeHash is given an empty value. This happens only on the hash path, never when
        // the keystore password was compared.
        if (isValid && !storedHash.isNullOrEmpty()) {
            KeyStoreCrypto.savePassword(this, userInput.toByteArray())
            savePasscodeHash(this, "")
        }
        // A wrong passcode shows the error text and clears the field, so the next try starts
        // empty.
        if (isValid) {
            failedAttempts = 0
            onVerifySuccess()
        } else {
            if (failedAttempts < 3) {
                failedAttempts++
                findViewById<TextView>(R.id.tvError).show()
                findViewById<TextView>(R.id.tvError).setText(R.string.verify_passcode_error)
                findViewById<EditText>(R.id.etVerifyPwd).setText("")
            } else {
                failedAttempts++
                findViewById<TextView>(R.id.tvError).show()
                findViewById<TextView>(R.id.tvError).setText(R.string.verify_passcode_error)
                findViewById<EditText>(R.id.etVerifyPwd).setText("")
            }
        }
    }

    /**
     * Takes the SHA-256 digest of the UTF-8 bytes, since Kotlin's toByteArray defaults to UTF-8.
     * Base64 DEFAULT ends its output with a newline, which is stripped here. The 32-byte digest
     * therefore becomes a 44-character single-line string ending in "=".
     */
    private fun hashPasscode(passcode: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        md.update(passcode.toByteArray())
        return Base64.encodeToString(md.digest(), Base64.DEFAULT)
            .replace("\n", "")
    }

    /**
     * Only request 1001 is handled. RESULT_OK marks the session verified and returns RESULT_OK.
     * Any other result, a cancel included, marks it unverified and returns 10. finish only
     * schedules the close, so the flag is still cleared afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                AppGlobals.markVerified()
                setResult(RESULT_OK)
                finish()
            } else {
                AppGlobals.markUnverified()
                setResult(10)
                finish()
            }
            systemVerifyInProgress = false
        }
    }

    override fun onBackPressed() {
        // Back returns the same code 10 as a failed or cancelled credential check.
        setResult(10)
        super.onBackPressed()
    }
}
