/*
 * Shows the key returned by KeyStoreCrypto.getAesKey as mnemonic words, then leads on to a
 * confirmation screen. The key is encoded with MnemonicCodec, split on single spaces, and the
 * words are written in order into a fixed array of text views. The enable button opens the
 * confirmation screen and finishes this one.
 */
package com.dradelix.app.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec

class BackupEnableActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_enable)

        setupToolbar()
        setupViews()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack, false)

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        val backHome = findViewById<TextView>(R.id.backHome)
        setSupportActionBar(toolbar)

        backHome.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.enableButton).setOnClickListener {
            startActivity(BackupEnableConfirmActivity.createIntent(this))
            // Finishing removes this screen from the back stack, so pressing back on the confirm
            // screen does not return here.
            finish()
        }

        // The array order sets the word order: the word at index i goes into the view at index i.
        val textViewArray = arrayOf(
            findViewById<TextView>(R.id.textView00),
            findViewById<TextView>(R.id.textView01),
            findViewById<TextView>(R.id.textView02),
            findViewById<TextView>(R.id.textView10),
            findViewById<TextView>(R.id.textView11),
            findViewById<TextView>(R.id.textView12),
            findViewById<TextView>(R.id.textView20),
            findViewById<TextView>(R.id.textView21),
            findViewById<TextView>(R.id.textView22),
            findViewById<TextView>(R.id.textView30),
            findViewById<TextView>(R.id.textView31),
            findViewById<TextView>(R.id.textView32)
        )

        val textViews= textViewArray.asList()
        val aesKey = KeyStoreCrypto.getAesKey(this)
        val mnemonic = MnemonicCodec.toMnemonic(aesKey)
        // one mnemonic word per field
        val wordList = mnemonic.split(" ")

        // The loop runs over the word count and indexes the views by the same position. It
        // therefore needs no more words than the twelve views; any views beyond the word count
        // keep their layout text.
        for (i in 0 until wordList.size) {
            textViews[i].text = wordList[i]
        }
    }

    companion object {

        fun createIntent(context: Context): Intent =
            Intent(context, BackupEnableActivity::class.java)

    }
}
