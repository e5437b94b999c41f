/*
 * Asks for the restore key as twelve one-word fields and checks it against the key held by
 * KeyStoreCrypto. The words are joined into one phrase, decoded with MnemonicCodec and re-encoded,
 * then compared with the encoded stored key; a match finishes with RESULT_OK and a mismatch marks
 * the view model invalid. Every field's focus, key and text listeners call refreshValidation, and
 * the LiveData observer answers each new state by recolouring the fields and enabling or disabling
 * the done button. In a Chinese locale each field holds one character, moves focus forward after
 * each accepted character and moves back on delete. Warnings appear in a notification view that
 * hides itself after three seconds.
 */
package com.dradelix.app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.Analytics
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.ui.KeyboardAwareWeakEditText
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import java.util.Locale
import javax.inject.Inject

/**
 * Asks the user to enter the restore key to confirm it.
 */
class ConfirmRestoreKeyActivity : BaseActivity() {

    /**
     * Filled by field injection; as a lateinit property, reading it before injection throws.
     */
    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs
    /**
     * Lazy, so the provider resolves it on first access in observeViewState, after the activity
     * exists.
     */
    private val viewModel: RestoreDataViewModel by lazy { ViewModelProviders.of(this).get(RestoreDataViewModel::class.java) }
    /**
     * The twelve fields in grid order 00 to 32; this order sets the word order in getInputKey and
     * the target of every index-based focus move.
     */
    private val editTexts: ArrayList<KeyboardAwareWeakEditText> = ArrayList()
    /**
     * A single shared instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private val hideNotificationTask = HideNotificationTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById. Observing before the fields exist is
        // fine, because LiveData delivers to a lifecycle observer only once the activity has
        // started, after onCreate has filled editTexts.
        setContentView(R.layout.activity_confirm_restore_key)
        setupToolbar()
        observeViewState()
        setupEditTexts()
        setupDefaults()
    }

    override fun onResume() {
        super.onResume()
        // Show the virtual keyboard for the focused field
        findViewById<ConstraintLayout>(AppResources.IdResources.characterContainer).postDelayed(
            {
                for (editText in editTexts) {
                    if (editText.hasFocus()) {
                        ViewUtils.showKeyboard(editText)
                    }
                }
            },
            200
        )
    }

    private fun observeViewState() {
        viewModel.state.observe(this, Observer { it?.let { updateViewState(it) } })
    }

    private fun setupDefaults() {
    }

    /**
     * Joins the fields in list order with single spaces, and trim drops the outer spaces. For
     * example "a", "", "c" with nine blanks becomes "a  c", keeping a double space inside.
     */
    private fun getInputKey(): String {
        var key = ""
        for (editText in editTexts) {
            key += editText.text.toString() + " "
        }
        return key.trim()
    }

    private fun updateViewState(viewState: RestoreDataViewModel.ViewState) {
        // Done is enabled only when the list is non-empty and every field is non-blank; eleven
        // filled fields and one blank leave it disabled.
        var valid = editTexts.isNotEmpty()
        for (editText in editTexts) {
            valid = valid and editText.text?.isNotBlank()!!
        }
        findViewById<TextView>(AppResources.IdResources.done).isEnabled = valid

        // invalidInput is set only by markInvalid after a failed verification; it swaps the prompt
        // and turns every field red.
        if (viewState.invalidInput) {
            findViewById<TextView>(AppResources.IdResources.prompt).text =
                getString(R.string.restore_data_invalid_input_prompt)
            for (editText in editTexts) {
                editText.setTextColor(resources.getColor(R.color.textColorRestoreInputError))
            }
        } else {
            // Outside the invalid state, a field is red only if it is unfocused, non-blank and not
            // a valid word. The field being typed in is never flagged.
            for (editText in editTexts) {
                editText.setTextColor(resources.getColor(R.color.textColorRestoreInput))
                val text = editText.text.toString()
                if (!editText.hasFocus() && !text.isBlank() && !MnemonicCodec.isValidWord(text)) {
                    editText.setTextColor(resources.getColor(R.color.textColorRestoreInputError))
                }
            }
        }
    }

    private fun setupToolbar() {
        // Cancel goes back without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setSupportActionBar(findViewById(AppResources.IdResources.toolbar))
        val toolbar = findViewById<Toolbar>(AppResources.IdResources.toolbar)
        toolbar.title = ""

        findViewById<ImageView>(AppResources.IdResources.cancel)
            .setOnClickListener { onBackPressed() }

        findViewById<TextView>(AppResources.IdResources.done).setOnClickListener { verifyRestoreKey() }
    }

    /**
     * Both sides go through toMnemonic before the string comparison, so the typed phrase and the
     * stored AES key are compared in the same encoded form.
     */
    private fun verifyRestoreKey() {
        val inputMnemonic = MnemonicCodec.fromMnemonic(getInputKey())
        val masterKey = KeyStoreCrypto.getAesKey(this)
        if (MnemonicCodec.toMnemonic(inputMnemonic) == MnemonicCodec.toMnemonic(masterKey)) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            viewModel.markInvalid()
        }
    }

    private fun setupEditTexts() {
        editTexts.addAll(
            listOf(
                findViewById(AppResources.IdResources.textView00),
                findViewById(AppResources.IdResources.textView01),
                findViewById(AppResources.IdResources.textView02),
                findViewById(AppResources.IdResources.textView10),
                findViewById(AppResources.IdResources.textView11),
                findViewById(AppResources.IdResources.textView12),
                findViewById(AppResources.IdResources.textView20),
                findViewById(AppResources.IdResources.textView21),
                findViewById(AppResources.IdResources.textView22),
                findViewById(AppResources.IdResources.textView30),
                findViewById(AppResources.IdResources.textView31),
                findViewById(AppResources.IdResources.textView32)
            )
        )
        val isChinese = Locale.getDefault().language == "zh"
        // Starts input in the first field; onResume then shows the keyboard for it.
        findViewById<KeyboardAwareWeakEditText>(AppResources.IdResources.textView00).requestFocus()
        for (editText in editTexts) {
            // Hides the keyboard and parks focus on a dummy view, so no field stays focused.
            // Returning true consumes the back key, so the activity does not close.
            editText.onBackKeyListener = object : KeyboardAwareWeakEditText.OnBackKeyListener {
                override fun onBackKey(): Boolean {
                    ViewUtils.hideKeyboard(editText)
                    findViewById<View>(AppResources.IdResources.focusDummy).requestFocus()
                    return true
                }
            }
            // Any focus change clears the invalid state, and the resulting observer pass recolours
            // the field that just lost focus.
            editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                viewModel.refreshValidation()

                if (v is EditText) {
                    if (!hasFocus) {
                        val text = v.text.toString()
                        if (!text.isBlank()) {
                            MnemonicCodec.isValidWord(text)
                        }
                    }
                }
            }
            // Handles IME Go or Enter. An invalid word is cleared and focus stays put; otherwise
            // focus moves to the next field and wraps from the last one, index 11, to index 0.
            editText.setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO ||
                    event?.keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    if (!MnemonicCodec.isValidWord(view.text.toString())) {
                        showNotification(getString(R.string.restore_invalid_char))
                        view.text = null
                        return@setOnEditorActionListener true
                    }
                    val index = editTexts.indexOf(editText)
                    if (index < editTexts.size - 1) {
                        editTexts[index + 1].requestFocus()
                    } else {
                        editTexts[0].requestFocus()
                    }
                    return@setOnEditorActionListener true
                } else {
                    return@setOnEditorActionListener false
                }
            }
            if (isChinese) {
                // Acts only on ACTION_UP, so one press runs once. A non-blank field is cleared; a
                // blank field hands focus to the previous field, except at index 0.
                editText.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            val text = editText.text!!
                            if (text.isNotBlank()) {
                                editText.setText("")
                            } else {
                                val index = editTexts.indexOf(editText)
                                if (index > 0) {
                                    editTexts[index - 1].requestFocus()
                                }
                            }
                            viewModel.refreshValidation()
                        }
                    }
                    // The delete key is consumed here, so the field's default handling does not
                    // also delete; other keys are left to it.
                    return@setOnKeyListener keyCode == KeyEvent.KEYCODE_DEL
                }
                // Text longer than one character keeps only its first character, or clears the
                // field if that character is invalid. setText re-enters this watcher: pasting "ab"
                // with a valid 'a' leads to a nested call with "a", which advances focus and
                // refreshes.
                editText.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(editable: Editable) {
                        Analytics.trackInput()
                        if (editable.isNotEmpty()) {
                            if (editable.length > 1) {
                                if (MnemonicCodec.isValidWord(editable[0].toString())) {
                                    // Keep only the first character
                                    editText.setText(editable[0].toString())
                                    // Returning here skips refreshValidation in the outer call;
                                    // the nested call made by setText does it instead.
                                    return
                                } else {
                                    showNotification(getString(R.string.restore_invalid_char))
                                    editText.text = null
                                    return
                                }
                            } else {
                                if (!MnemonicCodec.isValidWord(editable.toString())) {
                                    showNotification(getString(R.string.restore_invalid_char))
                                    editText.text = null
                                    return
                                }
                                // A single valid character advances focus. After the last field
                                // the keyboard is hidden and focus is parked on the dummy view.
                                val index = editTexts.indexOf(editText)
                                if (index < editTexts.size - 1) {
                                    editTexts[index + 1].requestFocus()
                                } else {
                                    ViewUtils.hideKeyboard(editText)
                                    findViewById<View>(AppResources.IdResources.focusDummy).requestFocus()
                                }
                            }
                        }
                        // Also reached with empty text, including the nested call that follows
                        // clearing a field.
                        viewModel.refreshValidation()
                    }
                })
            } else {
                // Other locales keep the default delete handling and only refresh once the key is
                // released.
                editText.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            viewModel.refreshValidation()
                        }
                    }
                    return@setOnKeyListener false
                }
                // Each edit refreshes the state, so the done button turns on as soon as the last
                // field is filled.
                editText.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(editable: Editable) {
                        Analytics.trackInput()
                        viewModel.refreshValidation()
                    }
                })
            }
        }
    }

    /**
     * Shows the message, cancels any pending hide, then posts a new one, so the view stays visible
     * 3000 ms after the latest message.
     */
    private fun showNotification(notification: String) {
        findViewById<TextView>(AppResources.IdResources.notificationView).text =
            notification
        findViewById<TextView>(AppResources.IdResources.notificationView).visibility =
                View.VISIBLE

        findViewById<TextView>(AppResources.IdResources.notificationView).removeCallbacks(
            hideNotificationTask
        )
        findViewById<TextView>(AppResources.IdResources.notificationView).postDelayed(
            hideNotificationTask
                .scheduleHide(findViewById(AppResources.IdResources.notificationView)),
            3000
        )
    }

    /**
     * Keeps the view to hide. scheduleHide stores it and returns this same runnable for
     * postDelayed.
     */
    private class HideNotificationTask : Runnable {
        private lateinit var notificationView: View

        override fun run() {
            ViewUtils.hide(notificationView)
        }

        fun scheduleHide(view: View): Runnable {
            this.notificationView = view
            return this
        }
    }

    companion object {

        /**
         * Callers start this for a result; RESULT_OK means the typed key matched.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ConfirmRestoreKeyActivity::class.java)
        }
    }

    /**
     * Holds a single ViewState in LiveData, so the state survives configuration changes.
     */
    class RestoreDataViewModel : ViewModel() {
        val state: MutableLiveData<ViewState> = MutableLiveData()
        private val events: SingleLiveEvent<Any> = SingleLiveEvent()

        /**
         * Safe to unwrap only because init always sets a value before any caller can read it.
         */
        private val currentState: ViewState
            get() = state.value!!

        data class ViewState(
            val invalidInput: Boolean = false,
            val isInputting: Boolean = true
        )

        init {
            state.value = ViewState()
        }

        /**
         * Leaves the invalid state, so the observer goes back to per-field word checks.
         */
        fun refreshValidation() {
            state.value = currentState.copy(
                isInputting = true,
                invalidInput = false
            )
        }

        /**
         * Enters the invalid state, so every field turns red and the prompt changes until the next
         * refresh.
         */
        fun markInvalid() {
            state.value = currentState.copy(
                isInputting = false,
                invalidInput = true
            )
        }
    }

}
