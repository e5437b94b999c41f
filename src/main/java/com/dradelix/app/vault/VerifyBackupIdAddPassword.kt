/*
 * Asks the user to rebuild their mnemonic backup id by tapping shuffled word buttons into twelve
 * slots, then checks it against the id derived from the stored AES key. onCreate derives the id
 * off the main thread and only afterwards wires the slots and buttons, so none of them is live
 * before backupId is set. focusIndex, the next empty slot, is shared by the button and focus
 * listeners. A match marks the id verified and either returns RESULT_FIRST_USER to an import
 * caller or opens the password editor; a mismatch clears every slot and reshuffles the words.
 */
package com.dradelix.app.vault

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.EventTracker
import com.dradelix.app.settings.SecureSettingsActivity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.password.PasswordEditActivity
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import kotlinx.android.synthetic.main.activity_verify_backup_id_add_password.*
import org.jetbrains.anko.activityUiThread
import org.jetbrains.anko.doAsync
import java.util.Collections
import java.util.Random
import javax.inject.Inject

class VerifyBackupIdAddPassword : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, VerifyBackupIdAddPassword::class.java)
        }

        fun newImportIntent(context: Context): Intent {
            return Intent(context, VerifyBackupIdAddPassword::class.java).apply {
                putExtra("extra_from_import", true)
            }
        }
    }

    /**
     * Injected store in which a successful match sets isBackupIdVerified.
     */
    @Inject lateinit var appSettingsPreferencesStore: SettingsPrefs

    private var backupId = ""
    /**
     * Index of the next slot to fill, from 0 to editTexts.size; a value equal to the size means
     * every slot is filled.
     */
    private var focusIndex = 0
    private val editTexts = arrayListOf<EditText>()
    private val buttons = arrayListOf<TextView>()
    /**
     * Optional title from extra_title. When it is non-blank, the password editor opens with this
     * title and an empty URL.
     */
    private var title = ""
    private var fromImport = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the mnemonic words out of screenshots and the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_verify_backup_id_add_password)

        title = intent.getStringExtra("extra_title") ?: ""
        fromImport = intent.getBooleanExtra("extra_from_import", false)

        setupToolbar()

        // Derive the mnemonic backup id from the stored key, then set up the listeners on the UI thread
        doAsync {
            // The key is read and encoded on a background thread, and activityUiThread then hands
            // the words back to the activity on the main thread.
            val mnemonic = MnemonicCodec.toMnemonic(KeyStoreCrypto.getAesKey(weakRef.get() as Context))
            activityUiThread {
                backupId = mnemonic
                setupListeners()
            }
        }
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        setSupportActionBar(toolbar)
        toolbar.title = ""
        cancel.setOnClickListener {
            // An import caller gets RESULT_CANCELED explicitly; on other paths the result is left
            // unchanged.
            if (fromImport) {
                setResult(Activity.RESULT_CANCELED)
            }
            onBackPressed()
        }
    }

    private fun setupListeners() {
        tvSecureSetting.setOnClickListener {

            startActivity(SecureSettingsActivity.createIntent(this))
        }
        // The slot texts are joined with single spaces and trimmed, so slots holding a, b give "a
        // b". The input therefore matches backupId only when every word sits in its original
        // order.
        done.setOnClickListener { v ->
            val input = editTexts.fold(StringBuilder()) { acc, editText ->
                acc.append(editText.text).append(" ")
            }.toString().trim()
            if (input == backupId) {
                appSettingsPreferencesStore.isBackupIdVerified = true
                EventTracker.trackRememberKey()
                val context = v?.context

                // Ending the import flow with RESULT_FIRST_USER lets the caller tell a verified id
                // apart from a cancel.
                if (fromImport) {
                    setResult(Activity.RESULT_FIRST_USER)
                }
                else {

                    if (title.isNullOrBlank()) {

                        val intent = PasswordEditActivity.createIntent(context)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(intent)
                    }
                    else {
                        context?.startActivity(PasswordEditActivity.createIntentWithTitleAndUrl(context, title, ""))
                    }
                }

                finish()
            }
            else {

                // A wrong attempt leaves the used buttons disabled, so the original words are
                // reshuffled onto the buttons and every one is re-enabled.
                val buttonList = backupId.split(" ").toMutableList()

                val randomSequence = buttonList.shuffleFor()
                val size = randomSequence.size
                for (i in 0 until size) {
                    // Words beyond the twelve buttons are dropped, and buttons beyond the word
                    // count are left as they are.
                    if (i < buttons.size) {
                        buttons[i].text = randomSequence[i]
                        buttons[i].isEnabled = true
                        buttons[i].setOnClickListener(buttonClickListener)
                    }
                }

                // Rewinding focusIndex and clearing every slot starts the next attempt from the
                // first slot.
                focusIndex = 0
                editTexts.forEach { it.setText("") }
                prompt.text = getString(R.string.backup_enable_confirm_wrong_prompt)
                prompt.setTextColor(resources.getColor(R.color.commonRed))

                updateDoneState()
            }
        }

        editTexts.addAll(
                listOf(
                        textView00, textView01, textView02,
                        textView10, textView11, textView12,
                        textView20, textView21, textView22,
                        textView30, textView31, textView32
                )
        )

        buttons.addAll(
                listOf(
                        button00, button01, button02,
                        button10, button11, button12,
                        button20, button21, button22,
                        button30, button31, button32
                )
        )

        focusIndex = 0
        for (editText in editTexts) {
            // TYPE_NULL keeps the soft keyboard from typing into the slots, so they are filled
            // only through the word buttons.
            editText.inputType = EditorInfo.TYPE_NULL
            editText.onFocusChangeListener = focusListener
        }
        // Slot 0 is still empty here, so the focus listener returns early and nothing shifts.
        editTexts[focusIndex].requestFocus()
        val buttonList = backupId.split(" ").toMutableList()

        val randomSequence = buttonList.shuffleFor()
        val size = randomSequence.size
        for (i in 0 until size) {
            if (i < buttons.size) {
                buttons[i].text = randomSequence[i]
                buttons[i].setOnClickListener(buttonClickListener)
            }
        }

        updateDoneState()
    }

    // Shuffles the words in place by swapping each position with a random one
    private fun List<String>.shuffleFor(): List<String> {
        // Each of the max positions is swapped with a random index, so size 12 makes 12 swaps.
        // Callers pass the MutableList built by split, which is changed in place and returned.
        val max = this.size
        val random = Random()
        for (i in 0 until max) {
            Collections.swap(this, i, random.nextInt(max))
        }

        return this
    }

    private fun updateDoneState() {
        // Done is enabled only when at least one slot exists and no slot is blank.
        done.isEnabled = editTexts.isNotEmpty() && editTexts.all { it.text.toString().isNotBlank() }
    }

    private val buttonClickListener = View.OnClickListener { v ->
        if (v is TextView) {
            // A tap after every slot is filled, where focusIndex equals the size, places nothing
            // but still resets the prompt.
            if (focusIndex in 0 until editTexts.size) {
                editTexts[focusIndex].apply {
                    setText(v.text.toString())
                }
                // Disabling the tapped button stops its word from being placed twice until that
                // word's slot is cleared.
                v.isEnabled = false
                focusIndex++
                if (focusIndex < editTexts.size) {
                    editTexts[focusIndex].requestFocus()
                }
                else {
                    // With no slot left, focus parks on focusDummy so that focusing a filled slot
                    // later still fires the removal in focusListener.
                    focusDummy.requestFocus()
                }
            }
            prompt.text = getString(R.string.verify_backup_id_prompt)
            updateDoneState()
        }
    }

    // Tapping a filled slot removes its word, shifts the following words up and re-enables the word's button
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (v is EditText && hasFocus) {
            val input = v.text.toString()
            if (input.isBlank()) {
                return@OnFocusChangeListener
            }
            val currentIndex = editTexts.indexOf(v)
            // Only a filled slot before focusIndex is removed. With focusIndex 3 and slot 0
            // tapped, slots 1 and 2 move up to 0 and 1, slot 2 is cleared, focusIndex becomes 2,
            // and focus moves to the now-empty slot 2.
            if (currentIndex < focusIndex) {
                if (focusIndex > 0) {
                    for (i in currentIndex until focusIndex - 1) {
                        editTexts[i].apply {
                            setText(editTexts[i + 1].text)
                        }
                    }
                    editTexts[focusIndex - 1].apply {
                        setText("")
                    }
                    focusIndex--
                    editTexts[focusIndex].requestFocus()

                    var disabledButton: TextView? = null
                    // The first disabled button whose text equals the removed word is re-enabled.
                    // With duplicate words, this may be any one of the matching disabled buttons.
                    for (button in buttons) {
                        if (button.text == input && button.isEnabled == false) {
                            disabledButton = button
                            break
                        }
                    }

                    if (disabledButton != null) {
                        disabledButton.isEnabled = true
                    }
                }
            }

            updateDoneState()
        }
    }

}
