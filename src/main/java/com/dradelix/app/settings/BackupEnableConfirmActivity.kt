/*
 * Shows the recovery words made from the keystore AES key as shuffled buttons and has the user tap
 * them back, in order, into twelve read-only fields. Tapping a button fills the field at
 * focusIndex and disables that button. Focusing a filled field takes its word out, shifts the
 * later words back and re-enables a matching button. focusIndex is the state that both listeners
 * share. Done compares the joined fields with mnemonicPhrase: on a match it enables backup and
 * starts a backup job; on a mismatch it reshuffles the buttons and clears all fields.
 */
package com.dradelix.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.Random
import javax.inject.Inject
import timber.log.Timber
import com.dradelix.app.settings.job.BackupTask

class BackupEnableConfirmActivity : BaseActivity() {

    @Inject lateinit var viewModelFactory: ViewModelFactory

    private val viewModelLazy = lazy {
        ViewModelProviders.of(this, viewModelFactory).get(SettingsViewModel::class.java)
    }

    private val viewModel : SettingsViewModel by viewModelLazy

    /**
     * Counts the filled fields, which is also the index of the next field to fill. It runs from 0
     * up to editTexts.size.
     */
    private var focusIndex = 0

    /**
     * Space-separated words set in populateWordGrid. Done compares the user's input with this
     * value.
     */
    private var mnemonicPhrase = ""

    private val editTexts = ArrayList<EditText>()

    private val wordButtons = ArrayList<TextView>()

    private val wordClickListener = View.OnClickListener { view ->
        if (view is TextView) {
            // Once all fields are filled, more taps change nothing except refreshing the Done
            // button.
            if (focusIndex in 0 until editTexts.size) {
                editTexts[focusIndex].apply {
                    setText(view.text.toString())
                    view.setEnabled(false)
                }
                ++focusIndex
                if (focusIndex < editTexts.size) {
                    editTexts[focusIndex].requestFocus()
                } else {
                    // Taking focus away from the last field means a later tap on any filled field,
                    // the last one included, is a real focus gain and triggers editFocusListener.
                    findViewById<View>(IdResources.focusDummy).requestFocus()
                }
            }
            updateDoneButton()
        }
    }

    // Removes the focused word, shifts the following words back and re-enables its button
    private val editFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        if (view is EditText && hasFocus) {
            val wordFocused = view.text.toString()
            if (wordFocused.isBlank()) {
                return@OnFocusChangeListener
            }
            val index = editTexts.indexOf(view)
            // Only fields below focusIndex hold words. Example: fields hold [a,b,c] and focusIndex
            // is 3. Focusing field 0 copies b and c into fields 0 and 1, clears field 2, sets
            // focusIndex to 2 and focuses field 2.
            if (index < focusIndex && focusIndex > 0) {
                for (i in index until focusIndex - 1) {
                    editTexts[i].setText(editTexts[i + 1].text)
                }
                editTexts[focusIndex - 1].setText("")
                --focusIndex
                editTexts[focusIndex].requestFocus()

                // The first disabled button showing this word is re-enabled, so a repeated word
                // brings back just one button.
                wordButtons.find { it.text == wordFocused && !it.isEnabled }?.setEnabled(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_enable_confirm)

        bindViews()
        populateWordGrid()
    }

    @SuppressLint("CheckResult")
    private fun bindViews() {
        StatusBarUtils.setStatusBarColor(this, com.dradelix.app.R.color.commonBlack)

        val toolbar= findViewById<Toolbar>(IdResources.toolbar)
        setSupportActionBar(toolbar)

        findViewById<TextView>(IdResources.backHome).setOnClickListener {
            startActivity(BackupEnableActivity.createIntent(this))
            finish()
        }

        findViewById<TextView>(IdResources.done).setOnClickListener {
            // Each word gets a trailing space, which trim removes, so the text matches a phrase
            // joined by single spaces. Done is only enabled when no field is blank.
            val input = StringBuilder().also {
                for (editText in editTexts) {
                    it.append(editText.text).append(" ")
                }
            }.toString()
            if (input.trim() == mnemonicPhrase) {
                viewModel.setBackupEnabled(true)
                // The job runs on BackupTask.executor and a failure is only logged. The Disposable
                // is not kept, which is why CheckResult is suppressed, and finish() does not wait
                // for the job.
                backupJobScheduler.startBackupWithFlag(2)
                        .subscribeOn(Schedulers.from(BackupTask.executor))
                        .subscribe({}, { Timber.w("Failed to backup data") })
                finish()
            } else {
                // A wrong order resets the whole grid: a new shuffle, every button re-enabled, all
                // fields emptied and focusIndex set back to 0.
                val words = shuffleWords(mnemonicPhrase.split(" ").toMutableList())
                for (i in words.indices) {
                    if (i < wordButtons.size) {
                        wordButtons[i].apply {
                            text = words[i]
                            isEnabled = true
                            setOnClickListener(wordClickListener)
                        }
                    }
                }
                focusIndex = 0
                for (editText in editTexts) {
                    editText.setText("")
                }
                // The prompt switches to a red warning text. Nothing here sets it back.
                findViewById<TextView>(IdResources.prompt).apply {
                    setText(com.dradelix.app.R.string.backup_enable_confirm_wrong_prompt)
                }
                findViewById<TextView>(IdResources.prompt).apply {
                    setTextColor(resources.getColor(com.dradelix.app.R.color.commonRed))
                }
                updateDoneButton()
            }
        }
    }

    private fun populateWordGrid() {
        editTexts.addAll(listOf<EditText>(
                findViewById(IdResources.textView00),
                findViewById(IdResources.textView01),
                findViewById(IdResources.textView02),
                findViewById(IdResources.textView10),
                findViewById(IdResources.textView11),
                findViewById(IdResources.textView12),
                findViewById(IdResources.textView20),
                findViewById(IdResources.textView21),
                findViewById(IdResources.textView22),
                findViewById(IdResources.textView30),
                findViewById(IdResources.textView31),
                findViewById(IdResources.textView32)
        ))

        wordButtons.addAll(listOf<TextView>(
                findViewById(IdResources.button00),
                findViewById(IdResources.button01),
                findViewById(IdResources.button02),
                findViewById(IdResources.button10),
                findViewById(IdResources.button11),
                findViewById(IdResources.button12),
                findViewById(IdResources.button20),
                findViewById(IdResources.button21),
                findViewById(IdResources.button22),
                findViewById(IdResources.button30),
                findViewById(IdResources.button31),
                findViewById(IdResources.button32)
        ))

        focusIndex = 0

        for (editText in editTexts) {
            // TYPE_NULL stops the input method from editing the fields, so buttons are the only
            // way to fill them.
            editText.inputType = InputType.TYPE_NULL
            editText.onFocusChangeListener = editFocusListener
        }

        editTexts[focusIndex].requestFocus()

        // Any words past the twelfth get no button because of the size check below.
        mnemonicPhrase = MnemonicCodec.toMnemonic(KeyStoreCrypto.getAesKey(this))
        val words = shuffleWords(mnemonicPhrase.split(" ").toMutableList())
        for (i in words.indices) {
            if (i < wordButtons.size) {
                wordButtons[i].apply {
                    text = words[i]
                    setOnClickListener(wordClickListener)
                }
            }
        }

        updateDoneButton()
    }

    /**
     * Shuffles the list in place and returns that same list: each position is swapped with a
     * randomly chosen index.
     */
    private fun shuffleWords(list: MutableList<String>): List<String> {
        val size = list.size

        val random = Random()
        for (i in 0 until size) {
            Collections.swap(list, i, random.nextInt(size))
        }

        return list
    }

    private fun updateDoneButton() {
        // The size check keeps Done disabled before the list is filled, since all() on an empty
        // list returns true.
        val enable = editTexts.size > 0
                && editTexts.all { it.text.toString().isNotBlank() }
        findViewById<TextView>(IdResources.done).apply {
            setEnabled(enable)
        }
    }

    @Inject lateinit var backupJobScheduler: BackupJobScheduler

    companion object {
        fun createIntent(context: Context): Intent =
                Intent(context, BackupEnableConfirmActivity::class.java)
    }
}
