/*
 * Runs a four-step onboarding screen. It gets a pending identifier and signs a certificate for it.
 * It can then sync one contact. Finally it sends the user either to the accessibility settings or
 * to the home screen. Button handlers call into VpimCertViewModel, which holds the step counter
 * and the request flags; the activity moves between steps only by calling advanceStartupStep. Two
 * LiveData streams come back: viewState is redrawn in full by updateUi on every emission, and
 * errorEvents is turned into toasts or further step advances by handleErrorEvent. onCreate sets
 * the layout, wires the views and starts observing, in that order.
 */
package com.dradelix.app.vpim

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dradelix.app.BuildConfig
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.settings.HelpAndFeedbackActivity
import com.dradelix.app.vpim.VpimCertViewModel.ViewState
import com.dradelix.app.vpim.VpimCertViewModel.UiEvent
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import kotlinx.android.synthetic.main.activity_startup_vpim.*
import javax.inject.Inject

class StartupVpimActivity : BaseActivity() {

    /**
     * Must be assigned before viewModel is first read, because the lazy initializer below passes
     * it to the provider at that moment.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * The lookup is deferred to first use, so the factory has been injected by then; the provider
     * returns the same instance for this activity across configuration changes.
     */
    private val viewModel: VpimCertViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[VpimCertViewModel::class.java]
    }

    companion object {
        /**
         * Carries no extras; all screen state lives in the view model.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, StartupVpimActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup_vpim)
        setupStatusBar()
        setupViews()
        // Observation starts after setupViews, so the first emitted state overrides the disabled
        // defaults set there.
        observeViewModel()
    }

    private fun setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        StatusBarUtils.setStatusBarColor(this, R.color.primaryBlue, false)
    }

    private fun observeViewModel() {
        // A null state is skipped, leaving the screen as it was last drawn.
        viewModel.viewState.observe(this, Observer { viewState ->
            if (viewState != null) {
                updateUi(viewState)
            }
        })
        // Despite the name, this stream also carries success outcomes such as ImportSuccess and
        // SyncComplete, which drive step changes.
        viewModel.errorEvents.observe(this, Observer { uiEvent ->
            uiEvent?.let { handleErrorEvent(it) }
        })
    }

    private fun setupViews() {
        // updateUi enables the indicators as the steps are passed.
        stepIndicator1.isEnabled = false
        stepIndicator2.isEnabled = false
        stepIndicator3.isEnabled = false

        registerButton.setOnClickListener {
            // The step is advanced first; a new identifier is only requested when the current
            // state has no signature yet.
            viewModel.advanceStartupStep()
            if (viewModel.viewState.value?.hasAlreadySigned != true) {
                EventTracker.trackOpenVpim()
                viewModel.fetchNextPendingId()
            }
        }
        registerLaterButton.setOnClickListener {
            onBackPressed()
        }
        // Ignore repeated taps within one second
        nextButtonInStep1.setOnClickListener {
            // lastClickTime is shared with the step-2 button, so a tap on either button is dropped
            // within a second of an accepted tap on the other. For example, taps at 0 ms, 600 ms
            // and 1200 ms: the first passes, the second fails 600 > 1000, and the third passes.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis()
                // An already signed state skips signing and just moves on; otherwise signing is
                // skipped while a request is blocking, so a second request is not sent while the
                // progress overlay is up.
                if (viewModel.viewState.value?.hasAlreadySigned == true) {
                    viewModel.advanceStartupStep()
                } else if (viewModel.viewState.value?.isNetworkBlocking != true) {
                    viewModel.signCertificate()
                }
            }
        }

        nextButtonInStep2.setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis()
                // With no contact id the sync step is skipped; otherwise the sync starts, and the
                // advance happens later on SyncComplete in handleErrorEvent.
                if (viewModel.viewState.value?.contactId.isNullOrBlank()) {
                    viewModel.advanceStartupStep()
                } else if (viewModel.viewState.value?.isNetworkBlocking != true) {
                    viewModel.startContactSync()
                }
            }
        }

        diceButton.setOnClickListener {
            // Replaces the candidate identifier shown in step 1 with the next one from the view
            // model.
            viewModel.fetchNextPendingId()
            EventTracker.trackChangeNickname()
        }
        // Starts disabled; updateUi enables it while the state reports no signature.
        diceButton.isEnabled = false

        gotoAccessibilitySettingButton.setOnClickListener {
            // Setup is marked complete before handing over to the system accessibility settings.
            viewModel.markSetupComplete()
            startActivity(Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }

        doneButton.setOnClickListener {
            viewModel.markSetupComplete()
            startActivity(HomeActivity.newIntent(this))
            // Home is started first, then this screen is closed through the back path.
            onBackPressed()
        }
        helpButton.setOnClickListener {
            startActivity(HelpAndFeedbackActivity.createHelpIntent(this))
        }
        helpVideoContainer.setOnClickListener {
            // Tapping the cover reloads the same drawable, this time without asGif, into the image
            // view and hides the play button and the cover.
            Glide.with(this@StartupVpimActivity)
                .load(R.drawable.popup_help)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(helpVideoImageView)
            ViewUtils.hide(helpVideoButton)
            ViewUtils.hide(helpVideoCover)
        }
        // The first load is requested as a GIF into the image view that sits under the cover; both
        // loads bypass Glide's disk and memory caches.
        Glide.with(this)
            .asGif()
            .load(R.drawable.popup_help)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(helpVideoImageView)
        // The help video and help button are not shown in the "yunyin" flavor
        if (BuildConfig.FLAVOR == "yunyin") {
            ViewUtils.gone(helpVideoContainer)
            ViewUtils.gone(helpButton)
        }

        contactIdText.run {
            // On focus, the current id and alias are pushed to the view model before the keyboard
            // opens.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    viewModel.setContact(contactIdText.text.toString(), contactAliasText.text.toString())
                    ViewUtils.showKeyboard(contactIdText)
                }
            }
            // Every edit re-sends both fields. updateUi shows the alias field only when the
            // state's contactId is not blank.
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable) {
                    val id = contactIdText.text.toString()
                    val alias = contactAliasText.text.toString()
                    viewModel.setContact(id, alias)
                }
            })
            setOnEditorActionListener { _, actionId, event ->
                when {
                    // Done or Enter hides the keyboard and moves focus to focusDummy; returning
                    // true consumes the event.
                    actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) -> {
                        if (contactIdText.text.isNullOrBlank().not()) {
                            ViewUtils.hideKeyboard(contactIdText)
                            focusDummy.requestFocus()
                            true
                        } else {
                            ViewUtils.hideKeyboard(contactIdText)
                            focusDummy.requestFocus()
                            true
                        }
                    }
                    else -> false
                }
            }
        }

        contactAliasText.run {
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    viewModel.setContact(contactIdText.text.toString(), contactAliasText.text.toString())
                    ViewUtils.showKeyboard(contactAliasText)
                }
            }
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable) {
                    val alias = contactAliasText.text.toString()
                    // Alias is limited to 16 characters
                    if (alias.length > 16) {
                        ToastUtils.showToast(
                            contactAliasText.context,
                            "\u8bf7\u8f93\u516516\u5b57\u4ee5\u5185\u5907\u6ce8",
                            1
                        )
                        contactAliasText.setText(alias.substring(0, 16))
                        contactAliasText.setSelection(16)
                    }
                    val id = contactIdText.text.toString()
                    viewModel.setContact(id, contactAliasText.text.toString())
                }
            })
            setOnEditorActionListener { _, actionId, event ->
                when {
                    actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) -> {
                        // Same handling as the id field: hide the keyboard, move focus to
                        // focusDummy and consume the action.
                        ViewUtils.hideKeyboard(contactAliasText)
                        focusDummy.requestFocus()
                        true
                    }
                    else -> false
                }
            }
        }
    }

    private fun updateUi(viewState: ViewState) {
        // Step N shows only its own panel and enables indicators 1..N. A value outside 0..3 leaves
        // both panels and indicators as they were.
        when (viewState.startupStep) {
            0 -> {
                stepIndicator1.isEnabled = false
                stepIndicator2.isEnabled = false
                stepIndicator3.isEnabled = false
                ViewUtils.show(step0Content)
                ViewUtils.hide(step1Content)
                ViewUtils.hide(step2Content)
                ViewUtils.hide(step3Content)
            }
            1 -> {
                stepIndicator1.isEnabled = true
                stepIndicator2.isEnabled = false
                stepIndicator3.isEnabled = false
                ViewUtils.hide(step0Content)
                ViewUtils.show(step1Content)
                ViewUtils.hide(step2Content)
                ViewUtils.hide(step3Content)
            }
            2 -> {
                stepIndicator1.isEnabled = true
                stepIndicator2.isEnabled = true
                stepIndicator3.isEnabled = false
                ViewUtils.hide(step0Content)
                ViewUtils.hide(step1Content)
                ViewUtils.show(step2Content)
                ViewUtils.hide(step3Content)
            }
            3 -> {
                stepIndicator1.isEnabled = true
                stepIndicator2.isEnabled = true
                stepIndicator3.isEnabled = true
                ViewUtils.hide(step0Content)
                ViewUtils.hide(step1Content)
                ViewUtils.hide(step2Content)
                ViewUtils.show(step3Content)
            }
        }
        // The overlay follows isNetworkBlocking, the same flag that gates the sign and sync
        // clicks.
        if (viewState.isNetworkBlocking) {
            ViewUtils.show(progressBarContainer)
        } else {
            ViewUtils.hide(progressBarContainer)
        }
        // MnemonicCodec.wordsFromIndices converts the identifier into the displayed text. A blank
        // identifier disables the step-1 next button, so signing cannot start without a candidate.
        if (viewState.selectedId.isNotBlank()) {
            val words = MnemonicCodec.wordsFromIndices(viewState.selectedId)
            vpimIdText.text = words
            nextButtonInStep1.isEnabled = true
        } else {
            nextButtonInStep1.isEnabled = false
        }

        // Once signed, the identifier can no longer be swapped with the dice.
        diceButton.isEnabled = !viewState.hasAlreadySigned

        if (viewState.contactId.isNotBlank()) {
            ViewUtils.show(addContactDivider)
            ViewUtils.show(contactAliasText)
        } else {
            ViewUtils.hide(addContactDivider)
            ViewUtils.hide(contactAliasText)
        }
    }

    private fun handleErrorEvent(uiEvent: UiEvent) {
        // Each event shows one toast, except ImportSuccess and SyncComplete, which advance the
        // step; ImportSuccess shows no toast. NetworkError and GenericError share the same
        // message.
        when (uiEvent) {
            UiEvent.NetworkError -> {
                showToast(R.string.request_failed_please_check_network)
            }
            UiEvent.EmptyCsr -> {
                showToast(R.string.apply_vpim_id_no_id_error)
            }
            UiEvent.ServerError -> {
                showToast(R.string.unknown_api_error)
            }
            UiEvent.CertIssued -> {
                showToast(R.string.cn_already_been_used)
            }
            UiEvent.DuplicateId -> {
                showToast(R.string.cn_not_match_cert_error)
            }
            UiEvent.CertMismatch -> {
                showToast(R.string.save_vpim_id_failed)
            }
            UiEvent.ImportSuccess -> {
                EventTracker.trackActivateVpim()
                // Moving past step 1 happens here, after a successful import, rather than directly
                // in the step-1 click handler.
                viewModel.advanceStartupStep()
            }
            UiEvent.InvalidContact -> {
                showToast(R.string.vpim_contact_does_not_registed)
            }
            UiEvent.IllegalInput -> {
                showToast(R.string.add_contact_already_added)
            }
            UiEvent.GenericError -> {
                showToast(R.string.request_failed_please_check_network)
            }
            UiEvent.SyncComplete -> {
                showToast(R.string.add_contact_success)
                // Moving past step 2 happens here, after the success toast.
                viewModel.advanceStartupStep()
            }
        }
    }

    /**
     * Starts at 0, so the first tap on either next button always passes the one-second check.
     */
    private var lastClickTime: Long = 0

    /**
     * Every event toast goes through this helper with the same third argument used for the
     * alias-length toast.
     */
    private fun showToast(resId: Int) = ToastUtils.showToast(this, resId, 1)
}
