/*
 * Lets the user set a new app passcode, or change an existing one, and offers the device's own
 * screen lock as an alternative. The activity reads its launch extras and hands them to
 * BouncerViewModel. It then redraws its one-field or two-field layout whenever the view model's
 * ViewState changes, and reacts to one-shot Events that clear the verify field or move on after a
 * successful check. In change mode the old passcode must be verified first; failures are counted
 * in state, and at three the lock is persisted. Outside change mode, each resume registers the app
 * instance's RSA public key with the server.
 */
package com.dradelix.app.bouncer

import android.annotation.SuppressLint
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
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.connection.api.AppRegisterRepository
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.global.view.showKeyboard
import com.dradelix.app.global.getAppId
import com.dradelix.app.global.isChangePasscodeLocked
import com.dradelix.app.global.savePasscodeHash
import com.dradelix.app.global.setBiometric
import com.dradelix.app.global.setBouncerType
import com.dradelix.app.global.setChangePasscodeLocked
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.home.BiometricActivity
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.network.ErrorConsumer
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.FingerprintHelper
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.RsaCmsCipher
import io.reactivex.functions.Consumer
import java.security.MessageDigest
import javax.inject.Inject

class AppBouncerSettingActivity : BaseActivity() {

    /**
     * Must be injected before viewModel is first read, because the lazy delegate below passes it
     * to ViewModelProviders on that first access.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Lazy, so the factory is only touched on first use; ViewModelProviders keeps the same
     * instance across configuration changes.
     */
    private val viewModel: BouncerViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(BouncerViewModel::class.java)
    }

    private val keyguardManager by lazy {
        getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }

    /**
     * Watchers and observers are registered before updateAfterSetup, so the state it sets is
     * delivered to applyViewState once the activity is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_bouncer_setting)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setupToolbar()
        setupTextWatchers()
        observeViewModel()

        // Both extras default to false, so an intent from newIntent opens first-time setup, while
        // newChangeIntent and newSystemGuardIntent set them as shown in the companion.
        val isChange = intent.getBooleanExtra("extra_is_change", false)
        val isSystemGuard = intent.getBooleanExtra("extra_is_system_guard", false)

        viewModel.updateAfterSetup(
            isChange = isChange,
            isSystemGuard = isSystemGuard,
            isChangeLocked = isChangePasscodeLocked(this)
        )

        // In setup mode the system-lock dialog is offered at once and the confirm button is wired
        // here, with true passed since isChange is false. In change mode renderActionButton wires
        // the button from state instead.
        if (!isChange) {
            setupConfirmAction(showDialog = !isChange)
        }
    }

    private fun setupToolbar() {
        findViewById<TextView>(R.id.toolbarRight).show()
        // The left toolbar button goes through onBackPressed, so it follows the same
        // change-versus-exit rule as the hardware back key.
        findViewById<TextView>(R.id.toolbarLeft).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the view model returns without doing anything when the screen is
        // in change mode.
        viewModel.uploadPublicKey()
    }

    private fun observeViewModel() {
        // The view model sets a non-null state in its init, so the null check only guards against
        // an unexpected empty value.
        viewModel.state.observe(this, Observer { state ->
            state ?: return@Observer
            applyViewState(state)
        })

        viewModel.events.observe(this, Observer { event ->
            when (event) {
                is BouncerViewModel.Event.ClearInput -> {
                    findViewById<AppCompatEditText>(R.id.verifyInput).setText("")
                }
                is BouncerViewModel.Event.Verified -> {
                    findViewById<TextView>(R.id.tvActionCompleted).isEnabled = false
                    showSystemGuardDialog(showRestartToast = false)
                }
            }
        })
    }

    // ===== UI state rendering =====

    private fun applyViewState(state: BouncerViewModel.ViewState) {
        // Toolbar divider
        findViewById<View>(R.id.toolbarDivider).visibility =
            if (state.isChange) View.VISIBLE else View.GONE

        // Change-passcode toolbar
        if (state.isChange) {
            findViewById<TextView>(R.id.toolbarTitle).setText(R.string.secure_change_guard_passcode)
            findViewById<TextView>(R.id.appGuardSettingTitle).show()
        } else {
            findViewById<TextView>(R.id.appGuardSettingTitle).hide()
            findViewById<TextView>(R.id.toolbarTitle).show()
        }

        // Each render step reads only the state, so re-running them on every emission overwrites
        // earlier visibilities and click listeners rather than stacking them.
        renderFieldLayout(state)
        renderActionButton(state)
        renderErrors(state)
    }

    /**
     * Example: with isChange true and isVerified and isSystemGuard both false, twoFieldsLayout is
     * shown; once verified it switches to oneFieldLayout. Setup mode always uses oneFieldLayout.
     */
    private fun renderFieldLayout(state: BouncerViewModel.ViewState) {
        findViewById<TextView>(R.id.tvUseSystemLock).visibility =
            if (state.isSystemGuard) View.VISIBLE else View.GONE

        if (state.isChange) {
            if (state.isVerified || state.isSystemGuard) {
                findViewById<ConstraintLayout>(R.id.twoFieldsLayout).hide()
                findViewById<ConstraintLayout>(R.id.oneFieldLayout).show()
            } else {
                findViewById<ConstraintLayout>(R.id.oneFieldLayout).hide()
                findViewById<ConstraintLayout>(R.id.twoFieldsLayout).show()
            }
        } else {
            findViewById<ConstraintLayout>(R.id.twoFieldsLayout).hide()
            findViewById<ConstraintLayout>(R.id.oneFieldLayout).show()
        }
    }

    /**
     * Example: verifyFailCount 1 shows "2" remaining. At 3 the locked text is shown and
     * setChangePasscodeLocked persists the lock, so the next change launch starts at 3 through
     * updateAfterSetup. With a count of 0 nothing here runs, and earlier error text is left as it
     * was.
     */
    private fun renderErrors(state: BouncerViewModel.ViewState) {
        if (state.isChange && state.verifyFailCount != 0) {
            findViewById<TextView>(R.id.tvError).setText(R.string.verify_passcode_error)
            if (state.verifyFailCount < 3) {
                val remainder = 3 - state.verifyFailCount
                findViewById<TextView>(R.id.tvHelp).text =
                    getString(R.string.template_verify_remainder, remainder.toString())
            } else {
                findViewById<TextView>(R.id.tvHelp).text = getString(R.string.passcode_be_locked)
                setChangePasscodeLocked(this)
            }
        }
    }

    /**
     * Does nothing in setup mode, leaving the listener set by setupConfirmAction in place.
     */
    private fun renderActionButton(state: BouncerViewModel.ViewState) {
        if (state.isChange) {
            if (state.isVerified) {
                findViewById<TextView>(R.id.tvActionCompleted).setText(R.string.common_commit)
                findViewById<TextView>(R.id.tvActionCompleted).setOnClickListener {
                    val first = findViewById<AppCompatEditText>(R.id.etFirstInput).text.toString()
                    val confirm = findViewById<AppCompatEditText>(R.id.etConfirm).text.toString()

                    // Commits only when both new-passcode fields match; otherwise the mismatch
                    // error is shown and the screen stays open.
                    if (first == confirm) {
                        savePasscode()
                        setBiometric(this, 0)
                        finish()
                    } else {
                        findViewById<TextView>(R.id.tvError2).setText(R.string.error_not_same_input)
                    }
                }

                // tvUseSystemLock is visible only when isSystemGuard is set, and a system-guard
                // launch also starts with isVerified true, so this listener is reachable in that
                // case.
                findViewById<TextView>(R.id.tvUseSystemLock).setOnClickListener {
                    showSystemGuardDialog(showRestartToast = false)
                }
            } else {
                // Before verification the button checks the old passcode. It is enabled by the
                // verifyInput watcher only for four or more characters with fewer than three
                // failures.
                findViewById<TextView>(R.id.tvActionCompleted).setText(R.string.next_step)
                findViewById<TextView>(R.id.tvActionCompleted).setOnClickListener {
                    verifyPasscode()
                }
            }
        }
    }

    /**
     * On a match the passcode is saved and tracked, then the flow continues to BiometricActivity
     * if fingerprint auth is available, or to home otherwise. The activity finishes in both cases.
     */
    private fun setupConfirmAction(showDialog: Boolean) {
        showSystemGuardDialog(showDialog)
        findViewById<TextView>(R.id.tvActionCompleted).setOnClickListener {
            val first = findViewById<AppCompatEditText>(R.id.etFirstInput).text.toString()
            val confirm = findViewById<AppCompatEditText>(R.id.etConfirm).text.toString()
            if (first == confirm) {
                savePasscode()
                EventTracker.trackLockByUser()

                val fingerHelper = FingerprintHelper(this)
                if (fingerHelper.isFingerprintAuthAvailable()) {
                    startActivity(BiometricActivity.newIntent(this))
                } else {
                    openHome()
                }
                finish()
            } else {
                findViewById<TextView>(R.id.tvError2).text = getString(R.string.error_not_same_input)
            }
        }
    }

    // ===== System guard dialog =====

    private fun showSystemGuardDialog(showRestartToast: Boolean) {
        // isDeviceSecure needs API 23; older releases only offer isKeyguardSecure. If neither
        // reports a secure lock, no dialog is shown at all.
        val isSystemGuardSet = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager.isDeviceSecure
        } else {
            keyguardManager.isKeyguardSecure
        }
        if (isSystemGuardSet) {
            // Posting to the view's queue defers building the dialog until the current message,
            // such as onCreate, has finished.
            findViewById<TextView>(R.id.tvActionCompleted).post {
                CommonDialogs.buildDialog(this) {
                    content(getString(R.string.using_system_guard))
                    onPositive { _, _ ->
                        setBouncerType(this@AppBouncerSettingActivity, 2)
                        ToastUtils.showToast(this@AppBouncerSettingActivity,
                            R.string.system_guard_enabled)

                        // A null state is treated like setup mode. In change mode accepting just
                        // finishes, while setup continues onboarding the same way
                        // setupConfirmAction does.
                        val currentState = viewModel.state.value
                        if (currentState == null || !currentState.isChange) {
                            val fingerHelper = FingerprintHelper(this@AppBouncerSettingActivity)
                            if (fingerHelper.isFingerprintAuthAvailable()) {
                                startActivity(BiometricActivity.newIntent(this@AppBouncerSettingActivity))
                            } else {
                                openHome()
                            }
                        }
                        // The flag only gates this tracking call; no toast is shown here.
                        if (showRestartToast) {
                            EventTracker.trackLockByScreen()
                        }
                        finish()
                    }
                    // Declining keeps the user on the passcode path: unless the screen was
                    // launched for the system guard, the keyboard opens on etFirstInput after 300
                    // ms.
                    onNegative { _, _ ->
                        val currentState = viewModel.state.value
                        if (currentState != null && !currentState.isSystemGuard) {
                            this@AppBouncerSettingActivity.findViewById<AppCompatEditText>(
                                R.id.etFirstInput).postDelayed({
                                this@AppBouncerSettingActivity.findViewById<AppCompatEditText>(
                                    R.id.etFirstInput).showKeyboard()
                            }, 300L)
                        }
                    }
                }.show()
            }
        }
    }

    // ===== Actions =====

    private fun openHome() {
        AppGlobals.markHomeOpened()
        startActivity(HomeActivity.newIntent(this))
    }

    /**
     * Two storage forms are handled. With no stored hash, the input is compared with the
     * KeyStoreCrypto password. Otherwise its SHA-256 form is compared with the hash, and on a
     * match the passcode is moved into KeyStoreCrypto and the hash cleared, so later checks use
     * the first branch.
     */
    private fun verifyPasscode() {
        val input = findViewById<AppCompatEditText>(R.id.verifyInput).text.toString()
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val oldPwdHash = sp.getString("key_app_pass_code", "")

        var verified = false
        if (oldPwdHash.isNullOrEmpty()) {
            val currentPwd = KeyStoreCrypto.getPassword(this)
            if (input == currentPwd) verified = true
        } else {
            val newHash = hashPasscode(input)
            if (newHash == oldPwdHash) verified = true
        }
        if (verified && !oldPwdHash.isNullOrEmpty()) {
            KeyStoreCrypto.savePassword(this, input.toByteArray())
            savePasscodeHash(this, "")
        }

        // The view model either marks the state verified or adds one to the failure count, and
        // emits the matching event.
        viewModel.onVerifyResult(verified)
    }

    private fun savePasscode() {
        // Only etFirstInput is read; both callers save only after checking that it equals
        // etConfirm.
        val confirm = findViewById<AppCompatEditText>(R.id.etFirstInput).text.toString()

        KeyStoreCrypto.savePassword(this, confirm.toByteArray())
        // Clearing the hash makes verifyPasscode use the KeyStoreCrypto comparison next time.
        savePasscodeHash(this, "")

        // Type 1 is the passcode type here, while accepting the system-lock dialog stores 2.
        setBouncerType(this, 1)
    }

    // SHA-256 of the passcode, Base64 encoded without line breaks
    private fun hashPasscode(passcode: String): String {
        // The 32-byte digest encodes to 44 Base64 characters. Flag 0 is Base64.DEFAULT, which
        // appends a newline that the replace removes, so the result can equal the stored hash.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(passcode.toByteArray())
        val hashedString = Base64.encodeToString(digest.digest(), 0)
        return hashedString.replace("\n", "")
    }

    // ===== TextWatchers =====

    private fun setupTextWatchers() {
        // The submit button is enabled only while both new-passcode fields hold at least four
        // characters. Both watchers recompute this from the two current texts.
        findViewById<AppCompatEditText>(R.id.etFirstInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val textLength = s?.length ?: 0
                updateSubmitState(first = s?.toString() ?: "",
                    second = findViewById<AppCompatEditText>(R.id.etConfirm).text?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<AppCompatEditText>(R.id.etConfirm).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState(
                    findViewById<AppCompatEditText>(R.id.etFirstInput).text?.toString() ?: "",
                    s?.toString() ?: "")

                val isSamePasscode =
                    s.toString() == findViewById<AppCompatEditText>(R.id.etFirstInput).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<AppCompatEditText>(R.id.verifyInput).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Example: four characters with verifyFailCount 2 enable the button; any length
                // with a count of 3 keeps it disabled, so a locked screen cannot verify.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val textLength = s?.length ?: 0
                    findViewById<TextView>(R.id.tvActionCompleted).isEnabled = (textLength >= 4
                            && (viewModel.state.value?.verifyFailCount ?: 0) < 3)
                }
            })
    }

    override fun onBackPressed() {
        // Outside change mode, Back exits the whole app instead of returning to the previous
        // screen.
        if (viewModel.state.value?.isChange == true) {
            super.onBackPressed()
        } else {
            AppGlobals.exitApp()
        }
    }

    /**
     * Example: "1234" and "123" give false because the second field is shorter than four
     * characters.
     */
    private fun updateSubmitState(first: String, second: String) {
        findViewById<TextView>(R.id.tvActionCompleted).isEnabled =
            first.length >= 4 && second.length >= 4
    }

    companion object {
        /**
         * Setup intent; both extras are absent and read as false.
         */
        fun newIntent(ctx: Context) = Intent(ctx, AppBouncerSettingActivity::class.java)

        fun newChangeIntent(ctx: Context) =
            Intent(ctx, AppBouncerSettingActivity::class.java).apply {
                putExtra("extra_is_change", true)
            }

        /**
         * Sets both extras, so the view model starts with isVerified true and the old-passcode
         * step is skipped.
         */
        fun newSystemGuardIntent(ctx: Context) =
            Intent(ctx, AppBouncerSettingActivity::class.java).apply {
                putExtra("extra_is_change", true)
                putExtra("extra_is_system_guard", true)
            }
    }

    // ===== ViewModel =====

    class BouncerViewModel(
        private val context: Context,
        private val imApi: AppRegisterRepository
    ) : ViewModel() {

        /**
         * isVerified means the old passcode was checked or the step was skipped; verifyFailCount
         * counts wrong attempts, with 3 or more meaning locked.
         */
        data class ViewState(
            val isChange: Boolean,
            val isSystemGuard: Boolean,
            val isVerified: Boolean,
            val verifyFailCount: Int
        )

        sealed class Event {
            object ClearInput : Event()
            object Verified : Event()
        }

        /**
         * Set with setValue, so updates must come from the main thread.
         */
        val state = MutableLiveData<ViewState>()
        val events = SingleLiveEvent<Event>()

        init {
            // Guarantees a non-null value, which currentState relies on with !!.
            state.value = ViewState(false, false, false, 0)
        }

        private fun currentState(): ViewState = state.value!!

        /**
         * Setting isVerified from isSystemGuard lets a system-guard launch go straight to the
         * new-passcode step. A persisted lock forces the count to 3, the same threshold
         * renderErrors and the verify watcher use.
         */
        fun updateAfterSetup(isChange: Boolean, isSystemGuard: Boolean, isChangeLocked: Boolean) {
            state.value = currentState().copy(
                isChange = isChange,
                isSystemGuard = isSystemGuard,
                isVerified = isSystemGuard
            )
            if (isChange && isChangeLocked) {
                state.value = currentState().copy(verifyFailCount = 3)
                events.postValue(Event.ClearInput)
            }
        }

        /**
         * Example: a count of 2 plus one failure gives 3, which renders the locked message. A
         * success resets the count to 0.
         */
        fun onVerifyResult(verified: Boolean) {
            if (verified) {
                state.value = currentState().copy(isVerified = true, verifyFailCount = 0)
                // postValue delivers the event later on the main thread, after the state set just
                // above has been dispatched.
                events.postValue(Event.Verified)
            } else {
                state.value = currentState().copy(
                    verifyFailCount = currentState().verifyFailCount + 1)
                events.postValue(Event.ClearInput)
            }
        }

        @SuppressLint("CheckResult")
        fun uploadPublicKey() {

            // Only runs in setup mode. The key is registered again on each resume, whatever the
            // stored flag says.
            if (!currentState().isChange) {
                val sp = PreferenceManager.getDefaultSharedPreferences(context)

                val publicKey = KeyStoreCrypto.getAppInstancePublicKey()

                // Wraps the encoded public key in a PEM block with the given label before sending
                // it.
                val pemPublicString =
                    RsaCmsCipher.toPem("RSA PUBLIC KEY",
                        publicKey.encoded)

                imApi.registerPublicKey(getAppId(context), pemPublicString)
                    .subscribe(Consumer {
                        // The flag is written only on success; failures go to ErrorConsumer and
                        // leave it unchanged.
                        sp.edit().putBoolean("pref_upload_public_key", true).apply()
                    }, ErrorConsumer(null))
            }
        }
    }
}
