/*
 * Shows the secure-settings screen and keeps its switches, labels and recovery-key grid in step
 * with stored preferences and a SettingsViewModel. The activity pushes preference values into the
 * view model in onResume, observes the view model's state, and redraws every section from each new
 * ViewState in renderState. User actions go through the view model, stored preferences or other
 * activities, and their effect returns through that same state. Clearing the keys runs through two
 * confirmation dialogs and a result activity, and ends in viewModel.clearRestoreKey when that
 * activity returns RESULT_OK.
 */
package com.dradelix.app.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources.IdResources.*
import com.dradelix.app.R
import com.dradelix.app.bouncer.AppBouncerSettingActivity
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.BiometricAuthCallback
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.gone
import com.dradelix.app.global.view.setOnCheckedChangeListener
import com.dradelix.app.global.getBiometric
import com.dradelix.app.global.getBouncerType
import com.dradelix.app.global.getLockTime
import com.dradelix.app.global.holder.Bindable
import com.dradelix.app.global.isWriteImage
import com.dradelix.app.global.saveWriteImageFlag
import com.dradelix.app.global.setBiometric
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.home.GenerateBackupIdActivity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.StringUtils
import com.dradelix.util.FingerprintHelper
import com.dradelix.util.StatusBarUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.sentry.Sentry
import org.jetbrains.anko.dip
import javax.inject.Inject

class SecureSettingsActivity : BaseActivity() {

    /**
     * Read in setupScreenshotSwitch during onCreate, so it must be set by then; it is the only
     * store for the screenshot flag on this screen.
     */
    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Built on first access, which is observeViewModel in onCreate, so viewModelFactory must
     * already be injected at that point.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secure_settings)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setupToolbar()

        observeViewModel()
        setupClickListeners()

        // An intent from createViewKeysIntent opens the screen with the recovery-key section
        // already expanded, then scrolls to the bottom after 300 ms so the scroll happens once the
        // expanded rows are laid out.
        if (intent.getBooleanExtra(EXTRA_VIEW_KEYS, false)) {
            viewModel.toggleRecoverKeyExpand()
            findViewById<NestedScrollView>(scrollView).postDelayed({
                // 130 is View.FOCUS_DOWN
                findViewById<NestedScrollView>(scrollView).fullScroll(130)
            }, 300)
        }
    }

    /**
     * Other screens can change these values while this one is paused, so each resume reloads them
     * into the view model. Guard type 2 becomes the system-guard flag.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refresh()
        viewModel.setWriteImage(isWriteImage(this))
        viewModel.setLockTime(getLockTime(this))
        val guardType = getBouncerType(this)
        viewModel.setSystemGuard(2 == guardType)
        viewModel.setBioAvailable(createFingerprintWrapper().isFingerprintAuthAvailable)
        // Biometrics count as on only when the stored flag is non-zero and the device still
        // reports fingerprint auth as available, so a flag left at 1 after enrolment is removed
        // shows as off.
        viewModel.setBioEnable(
            if (getBiometric(this) == 0)
                false
            else createFingerprintWrapper().isFingerprintAuthAvailable
        )
    }

    private fun createFingerprintWrapper(): FingerprintHelper {
        return FingerprintHelper(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(toolbar))

        findViewById<TextView>(toolbarLeft).setOnClickListener { onBackPressed() }
        findViewById<TextView>(toolbarTitle).setText(R.string.settings_secure)
        findViewById<TextView>(toolbarRight).gone()
    }

    private fun observeViewModel() {
        // Null states are skipped. LiveData delivers only once the activity is started, which is
        // after setupClickListeners has installed the recycler adapter that renderState casts.
        viewModel.state.observe(this, androidx.lifecycle.Observer {
            it?.let { renderState(it) }
        })
    }

    @SuppressLint("CheckResult")
    private fun renderState(state: SettingsViewModel.ViewState) {

        renderGuardState(state)
        // Recover Key
        findViewById<TextView>(tvRecoverKey).isSelected = state.isRecoverKeyExpand
        // The key grid and the empty message are exclusive: expanded with keys shows the grid,
        // expanded after clearing shows the empty text, and collapsed hides both.
        findViewById<ConstraintLayout>(recoverKeyLayout).visibility =
            if (state.isRecoverKeyExpand && !state.isClearRestoreKey) View.VISIBLE else View.GONE
        findViewById<TextView>(recoverKeyEmptyLayout).visibility =
            if (state.isRecoverKeyExpand && state.isClearRestoreKey) View.VISIBLE else View.GONE
        (findViewById<RecyclerView>(recoverKeyRecycler).adapter as RecoverKeyAdapter).submitItems(
            state.characters
        )
    }

    private fun renderGuardState(state: SettingsViewModel.ViewState) {
        val systemGuard = state.isSystemGuard
        findViewById<TextView>(tvGuardPrompt).setText(
            if (systemGuard) R.string.secure_setting_guard
            else R.string.secure_setting_change_gurad
        )
        // INVISIBLE rather than GONE keeps this label's space in the row, so the prompt text does
        // not shift when the guard type changes.
        findViewById<TextView>(tvAppGuardEnable).visibility = if (systemGuard) View.VISIBLE else View.INVISIBLE

        findViewById<ConstraintLayout>(bioLayout).visibility = if (state.bioAvailable) View.VISIBLE else View.GONE
        // The switch takes state.bioEnable as its checked value on every render. Turning it on
        // starts a prompt, and only a successful prompt writes the stored flag; turning it off
        // clears the stored flag at once.
        findViewById<SwitchCompat>(enableBioSwitch).setOnCheckedChangeListener(
            state.bioEnable,
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // This is the same check onResume uses. When biometrics already count as
                    // enabled, the listener returns without a second prompt.
                    val enable = if (getBiometric(this) == 0) false else
                        createFingerprintWrapper().isFingerprintAuthAvailable
                    if (enable) {
                        return@OnCheckedChangeListener
                    }
                    val executor = ContextCompat.getMainExecutor(this)
                    val callback = object : BiometricAuthCallback() {

                        // Any error resets the view-model flag, so the switch falls back to off on
                        // the next render. Error code 10 skips the toast.
                        override fun onError(errorCode: Int, errString: CharSequence) {
                            viewModel.setBioEnable(false)
                            if (errorCode == 10) return
                            ToastUtils.showToast(this@SecureSettingsActivity, errString.toString())
                        }

                        override fun onAuthenticationSucceeded(
                            result: BiometricPrompt.AuthenticationResult
                        ) {
                            super.onAuthenticationSucceeded(result)
                            ToastUtils.showToast(
                                this@SecureSettingsActivity,
                                getString(R.string.biometric_enabled)
                            )
                            viewModel.setBioEnable(true)
                            // The stored flag is written only here, after a successful
                            // authentication, so cancelling the prompt leaves the preference at 0.
                            setBiometric(this@SecureSettingsActivity, 1)
                        }
                    }

                    val biometricPrompt = BiometricPrompt(
                        this@SecureSettingsActivity, executor, callback
                    )
                    val promptInfo = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.enable_biometric_verify))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .build()

                    biometricPrompt.authenticate(promptInfo)

                    // Below API 28 on Huawei devices, the dialog fragments hosted by this activity
                    // are found 100 ms after authenticate and made non-cancellable by outside
                    // touch. The delay gives the prompt time to be attached before the fragment
                    // list is scanned.
                    if (Build.VERSION.SDK_INT < 28 && AppUtils.isHuawei()) {
                        findViewById<SwitchCompat>(enableBioSwitch).postDelayed({
                            val fragments = supportFragmentManager.fragments
                            for (fragment in fragments) {
                                if (fragment is DialogFragment) {
                                    val dialog = fragment.dialog
                                    dialog?.setCanceledOnTouchOutside(false)
                                }
                            }
                        }, 100)
                    }
                } else {
                    setBiometric(this@SecureSettingsActivity, 0)
                }
            })
        // add to image
        if (state.isWriteImage) {
            findViewById<TextView>(stateAdded).setText(R.string.already_added)
            findViewById<TextView>(stateAdded).setTextColor(AppUtils.getColor(this, R.color.primaryBlue))
        } else {
            findViewById<TextView>(stateAdded).setText(R.string.not_add)
            findViewById<TextView>(stateAdded).setTextColor(AppUtils.getColor(this, R.color.textGrey999))
        }
        // lockTime is formatted into the string resource as text, so the resource decides how the
        // number is worded.
        findViewById<TextView>(tvLockTime).text = getString(
            R.string.auto_lock_time,
            state.lockTime.toString()
        )
    }

    private fun setupClickListeners() {
        // AppGuard setting
        findViewById<LinearLayout>(appGuardLayout).setOnClickListener {
            // With no state delivered yet this falls back to false, which opens the change-guard
            // screen.
            val systemGuard = viewModel.state.value?.isSystemGuard ?: false
            if (systemGuard) {
                startActivity(AppBouncerSettingActivity.newSystemGuardIntent(this))
            } else {
                startActivity(AppBouncerSettingActivity.newChangeIntent(this))
            }
        }
        // A new bottom sheet is built on each tap. Each of the three items passes its value (5, 15
        // or 30) to the view model and closes the sheet.
        findViewById<LinearLayout>(autoLockLayout).setOnClickListener {
            val autoLockTimeDialog = BottomSheetDialog(this)
            val contentView = View.inflate(this, R.layout.dialog_auto_lock_time, null)
            contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                autoLockTimeDialog.dismiss()
            }
            contentView.findViewById<TextView>(R.id.tvItem1).setOnClickListener {
                viewModel.setLockTime(5)
                autoLockTimeDialog.dismiss()
            }
            contentView.findViewById<TextView>(R.id.tvItem2).setOnClickListener {
                viewModel.setLockTime(15)
                autoLockTimeDialog.dismiss()
            }
            contentView.findViewById<TextView>(R.id.tvItem3).setOnClickListener {
                viewModel.setLockTime(30)
                autoLockTimeDialog.dismiss()
            }
            autoLockTimeDialog.setContentView(contentView)
            // The content's parent comes from BottomSheetDialog after setContentView and is made
            // transparent so the inflated layout's own background shows. If the cast fails, the
            // error goes to Sentry and the sheet is still shown.
            try {
                val parent = contentView.parent as ViewGroup
                parent.setBackgroundResource(R.color.transparent)
            } catch (e: Exception) {
                Sentry.capture(e)
            }
            autoLockTimeDialog.show()
        }
        // Recover key toggle
        findViewById<TextView>(tvRecoverKey).setOnClickListener {
            viewModel.toggleRecoverKeyExpand()
        }

        // Characters recycler
        setupRecoverKeyList()

        // Download to image
        findViewById<ConstraintLayout>(writeImageButton).setOnClickListener {
            // The AES key from KeyStoreCrypto goes to the dialog as a hex string. The callback
            // saves the write-image flag, and the "added" label changes only after the next
            // onResume reads that flag back.
            val pwdHex =
                StringUtils.bytesToHex(KeyStoreCrypto.getAesKey(this))
            GenerateBackupIdActivity.WriteToImageDialogFragment
                .newInstance(pwdHex) { saveWriteImageFlag(this) }
                .show(supportFragmentManager, "WriteToImageDialogInSecure")
        }

        // Clear keys
        findViewById<TextView>(tvClearKeys).setOnClickListener {
            // Two confirmation dialogs must both be accepted before ConfirmRestoreKeyActivity
            // starts; its result is handled in onActivityResult under REQUEST_CLEAR_KEYS.
            CommonDialogs.showClearKeyDialog(this) {
                CommonDialogs.showClearKey2Dialog(this) {
                    startActivityForResult(
                        ConfirmRestoreKeyActivity.createIntent(this),
                        REQUEST_CLEAR_KEYS
                    )
                }
            }
        }

        // Screenshot switch
        setupScreenshotSwitch()
    }

    private fun setupScreenshotSwitch() {
        // The window's FLAG_SECURE and the status text are set from the stored preference before
        // the listener is attached: a true value adds the flag and a false value clears it.
        if (appSettingsPreferencesStore.isScreenShotEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            findViewById<TextView>(tvScreenshotState).setText(R.string.screen_shot_enable)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            findViewById<TextView>(tvScreenshotState).setText(R.string.screen_shot_disable)
        }

        findViewById<SwitchCompat>(switchScreenshot)
            .setOnCheckedChangeListener(
                appSettingsPreferencesStore.isScreenShotEnabled,
                CompoundButton.OnCheckedChangeListener { button, isChecked ->
                    if (isChecked) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                        findViewById<TextView>(tvScreenshotState).setText(R.string.screen_shot_enable)
                        appSettingsPreferencesStore.isScreenShotEnabled = true
                    } else {
                        CommonDialogs.showScreenshotDialog(this, {
                            button.isChecked = appSettingsPreferencesStore.isScreenShotEnabled
                        }, {
                            appSettingsPreferencesStore.isScreenShotEnabled = false
                            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                            findViewById<TextView>(tvScreenshotState).setText(R.string.screen_shot_disable)
                        })
                    }
                })
    }


    private fun setupRecoverKeyList() {
        // The three columns here must match the span count of 3 fixed in GridSpacingDecoration, or
        // the last-row test there picks the wrong cells.
        findViewById<RecyclerView>(recoverKeyRecycler).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(recoverKeyRecycler).adapter = RecoverKeyAdapter()
        findViewById<RecyclerView>(recoverKeyRecycler).addItemDecoration(
            GridSpacingDecoration(
                dip(1)
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the clear-keys flow clears the key. The delayed transition
        // animates the swap from the key grid to the empty message that the next render makes.
        if (requestCode == REQUEST_CLEAR_KEYS && resultCode == Activity.RESULT_OK) {
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(rootLayout))
            viewModel.clearRestoreKey()
        }
    }

    /**
     * Adds spacing to the right of each cell and below every row except the last. With 12 items
     * the last row is (12 - 1) / 3 = 3, so position 10 gets right spacing only and position 4 also
     * gets bottom spacing.
     */
    class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Without an adapter the count falls back to 4, which makes row 1 the last row.
            val itemCount = parent.adapter?.itemCount ?: 4
            val spanCount = 3
            val itemPosition = parent.getChildAdapterPosition(view)
            if (itemPosition % spanCount == spanCount - 1) {
                if (itemPosition / spanCount == (itemCount - 1) / spanCount) {
                    outRect.set(0, 0, spacing, 0)
                } else
                    outRect.set(0, 0, spacing, spacing)
            } else {
                if (itemPosition / spanCount == (itemCount - 1) / spanCount) {
                    outRect.set(0, 0, spacing, 0)
                } else
                    outRect.set(0, 0, spacing, spacing)
            }
        }
    }

    class RecoverKeyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<String>()

        /**
         * Replaces the whole list and rebinds every cell, so a cleared key list empties the grid.
         */
        fun submitItems(data: List<String>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The item layout is inflated with no parent, so the layout parameters on its root
            // element are not applied.
            return RecoverKeyViewHolder(View.inflate(parent.context, R.layout.item_recover_item, null))
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only RecoverKeyViewHolder is ever created, so this check passes for every bound
            // cell.
            if (holder is RecoverKeyViewHolder) {
                holder.bind(items[position])
            }
        }

        class RecoverKeyViewHolder(parent: View) : RecyclerView.ViewHolder(parent), Bindable<String> {
            override fun bind(data: String) {
                itemView.findViewById<TextView>(R.id.tvValue).text = data
            }
        }

    }

    companion object {

        /**
         * Used both to start ConfirmRestoreKeyActivity and to match its result in
         * onActivityResult.
         */
        private const val REQUEST_CLEAR_KEYS = 1001
        private const val EXTRA_VIEW_KEYS = "extra_view_keys"

        fun createIntent(context: Context) = Intent(context, SecureSettingsActivity::class.java)
        /**
         * Opens the screen with EXTRA_VIEW_KEYS set, so onCreate expands the recovery-key section
         * and scrolls to it.
         */
        fun createViewKeysIntent(context: Context): Intent {
            val intent = Intent(context, SecureSettingsActivity::class.java)
            intent.putExtra(EXTRA_VIEW_KEYS, true)
            return intent
        }
    }
}
