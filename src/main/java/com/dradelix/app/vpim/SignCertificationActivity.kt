/*
 * Sign-up screen where an email address is submitted to request a verification code, then a
 * six-digit code is typed into six one-character fields. The activity observes two LiveData
 * streams from CertViewModel: view states drive the send button's countdown and the automatic code
 * submission, and one-off events show a banner that hides itself after 3 s. Input callbacks feed
 * back into the view model through submitEmail, enableEditing and submitVerifyCode.
 */
package com.dradelix.app.vpim

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vpim.CertViewModel.Event as Command
import com.dradelix.app.vpim.CertViewModel.Event.BadRequest
import com.dradelix.app.vpim.CertViewModel.Event.CertRequested
import com.dradelix.app.vpim.CertViewModel.Event.Completed
import com.dradelix.app.vpim.CertViewModel.Event.InvalidEmail
import com.dradelix.app.vpim.CertViewModel.Event.InvalidVerifyCode
import com.dradelix.app.vpim.CertViewModel.Event.NetworkError
import com.dradelix.app.vpim.CertViewModel.Event.ServerError
import com.dradelix.app.vpim.CertViewModel.Phase as SignState
import com.dradelix.app.vpim.CertViewModel.ViewState as UiState
import com.dradelix.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_sign_certification.*
import javax.inject.Inject
import timber.log.Timber

class SignCertificationActivity : BaseActivity() {
    companion object {

    }

    /**
     * viewModel is built lazily from this factory, so the factory must be injected before
     * observeViewModel first reads viewModel.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    
    /**
     * ViewModelProviders keys the instance to this activity, so the same CertViewModel is returned
     * on every access and survives configuration changes.
     */
    private val viewModel: CertViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(CertViewModel::class.java)
    }

    /**
     * Holds the six code fields in on-screen order; list indexes drive focus movement and the
     * order of digits in the submitted code.
     */
    private val codeEdits = ArrayList<KeyboardAwareEditText>()
    /**
     * One shared hider, so removeCallbacks can cancel a hide that is still pending from an earlier
     * message.
     */
    private val notificationHider = NotificationHider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_certification)

        // LiveData delivers only once the activity is started, so observing first is fine: the
        // toolbar, inputs and codeEdits are ready before the first render or command.
        observeViewModel()
        setupToolbar()
        setupEmailInput()
        setupVerifyCodeInputs()

    }

    /**
     * Null states and null events are skipped.
     */
    private fun observeViewModel() {
        viewModel.viewState.observe(this, Observer { uiState ->
            if (uiState != null) {
                render(uiState)
            }
        })

        viewModel.events.observe(this, Observer { command ->
            command?.let { handleCommand(it) }
        })
    }

    private fun render(uiState: UiState) {
        // Display current retry count down
        if (uiState.retryCountDown > 0) {
            sendButton.isEnabled = false
            // The format string takes the remaining count, so a countdown of 42 shows that number
            // on the disabled button.
            sendButton.text = String.format(getString(R.string.resend_verify_code), uiState.retryCountDown)
            sendButton.setBackgroundColor(resources.getColor(R.color.bgColorSendVerifyCodeDisable))
            sendButton.postDelayed({
                viewModel.updateCountdown(System.currentTimeMillis())
            }, 500)
        } else {
            sendButton.isEnabled = true
            sendButton.text = getString(R.string.send_verify_code_button)
            sendButton.setBackgroundColor(resources.getColor(R.color.enableBlue))
        }

        // Submit verify code if is editing and entered 6 digit
        if (uiState.editing && uiState.state == SignState.SIGNING) {
            // Digits are joined in field order; fields "1","2","3","4","5","" give "12345", which
            // has length 5 and is not submitted.
            var verifyCode = ""
            codeEdits.forEach {
                verifyCode += it.text
            }
            // The text watcher trims each field to one character, so a length of 6 means every
            // field is filled.
            if (verifyCode.length == 6) {
                viewModel.submitVerifyCode(verifyCode)
            }
        }
    }
    
    private fun handleCommand(command: Command) {
        Timber.d("Processing command: $command")
        when (command) {
            is InvalidEmail -> showNotification(getString(R.string.notify_email_format_incorrect))
            is CertRequested -> {
                showNotification(getString(R.string.notify_sign_request_success))
                // After a code is sent, typing starts at the first digit field.
                codeEdits[0].requestFocus()
            }
            is BadRequest -> showNotification(getString(R.string.notify_email_already_registed))
            is InvalidVerifyCode -> showNotification(getString(R.string.incorrect_verify_code))
            is NetworkError -> showNotification(getString(R.string.request_failed_please_check_network))
            is ServerError -> showNotification(getString(R.string.request_failed_please_check_network))
            is Completed -> {
                Toast.makeText(this, "Register Success", Toast.LENGTH_SHORT).show()
                // Registration finished, so the screen closes.
                onBackPressed()
            }
        }
    }

    private fun showNotification(message: String) {
        notificationView.text = message
        notificationView.visibility = View.VISIBLE
        // Cancelling the pending hide gives each new message its full 3 s: messages at 0 s and 2 s
        // are hidden at 5 s, not 3 s.
        notificationView.removeCallbacks(notificationHider)
        notificationView.postDelayed(notificationHider.attach(notificationView), 3000)
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarTextColor(this, R.color.commonBlack)

        setSupportActionBar(toolbar)
        backHome.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupEmailInput() {
        sendButton.setOnClickListener {
            // The raw text is sent as typed; the view model's events report whether it was
            // accepted.
            viewModel.submitEmail(editEmail.text.toString())
        }
        // Back hides the keyboard and moves focus to an invisible dummy view; returning true
        // consumes the key.
        editEmail.setOnBackKeyListener(object : KeyboardAwareEditText.OnBackKeyListener {
            override fun onBackKey(): Boolean {
                ViewUtils.hideKeyboard(editEmail)
                focusDummy.requestFocus()
                return true
            }
        })
        editEmail.onFocusChangeListener = FocusChangeNoOp
        editEmail.addTextChangedListener(EditTextWatcher())
        editEmail.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                viewModel.submitEmail(editEmail.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun setupVerifyCodeInputs() {
        // The order of this list sets digit order and focus order.
        codeEdits.addAll(listOf(
                verifyCodeEdit0,
                verifyCodeEdit1,
                verifyCodeEdit2,
                verifyCodeEdit3,
                verifyCodeEdit4,
                verifyCodeEdit5
        ))
        for (editText in codeEdits) {
            editText.setOnBackKeyListener(object : KeyboardAwareEditText.OnBackKeyListener {
                override fun onBackKey(): Boolean {
                    ViewUtils.hideKeyboard(editText)
                    focusDummy.requestFocus()
                    return true
                }
            })
            // On DEL, a filled field is cleared. An already empty field moves focus to the
            // previous field, and the first field stays put. DEL is consumed, so default handling
            // does not also delete; other keys are left to it.
            editText.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only the key-up event is handled.
                    if (event.action == KeyEvent.ACTION_UP) {
                        // Whitespace counts as empty. Clearing a field also fires the text
                        // watcher, which sees empty text, so focus stays here.
                        if (!editText.text!!.isBlank()) {
                            editText.setText("")
                        } else {
                            val index = codeEdits.indexOf(editText)
                            if (index > 0) {
                                codeEdits[index - 1].requestFocus()
                            }
                        }
                        // Any DEL release, whether it clears or moves focus, marks the code as
                        // being edited again.
                        viewModel.enableEditing()
                    }
                }
                // Both DEL down and up are consumed, so the default deletion never runs.
                return@setOnKeyListener keyCode == KeyEvent.KEYCODE_DEL
            }
            editText.onFocusChangeListener = EditFocusNoOp
            // If a filled field gets a second character, setText keeps the first one and re-enters
            // this watcher: "3" plus typed "7" becomes "37", then "3", and focus moves to the next
            // field.
            editText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable) {
                    if (editable.isNotEmpty()) {
                        if (editable.length > 1) {
                            editText.setText(editable[0].toString())
                        }
                        val index = codeEdits.indexOf(editText)
                        if (index < codeEdits.size - 1) {
                            codeEdits[index + 1].requestFocus()
                        } else {
                            // After the last digit the keyboard is dismissed and focus is parked
                            // on the dummy view.
                            ViewUtils.hideKeyboard(editText)
                            focusDummy.requestFocus()
                        }
                    }
                    // Called on every change, including clears, so render can re-check the full
                    // code once a state with editing set arrives in the SIGNING phase.
                    viewModel.enableEditing()
                }
            })
            editText.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    val index = codeEdits.indexOf(editText)
                    // GO or Enter moves focus to the next field, wrapping from the last field back
                    // to the first.
                    if (index < codeEdits.size - 1) {
                        codeEdits[index + 1].requestFocus()
                    } else {
                        codeEdits[0].requestFocus()
                    }
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }
}
