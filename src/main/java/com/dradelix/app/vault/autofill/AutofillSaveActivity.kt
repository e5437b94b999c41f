package com.dradelix.app.vault.autofill

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dradelix.app.R
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager

/**
 * The save screen of the autofill service: shows the user name and password the client screen
 * held when it was left, and stores them as a new password entry in the vault. It is whitelisted
 * in the bouncer (storing reveals nothing) and has no injector, so it is a plain AppCompatActivity.
 */
class AutofillSaveActivity : AppCompatActivity() {

    private lateinit var saveInfo: AutoSaveInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autofill_save)

        val info = intent.getParcelableExtra<AutoSaveInfo>(EXTRA_SAVE_INFO)
        if (info == null) {
            finish()
            return
        }
        saveInfo = info

        // A web page is named by its domain, an app by its label, else by its package.
        val title = when {
            info.url.isNotEmpty() -> info.url
            info.appName.isNotEmpty() -> info.appName
            else -> info.packageName
        }
        findViewById<EditText>(R.id.etSaveTitle).setText(title)
        findViewById<EditText>(R.id.etSaveUsername).setText(info.username)
        findViewById<EditText>(R.id.etSavePassword).setText(info.password)

        findViewById<TextView>(R.id.tvSaveCancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSaveConfirm).setOnClickListener {
            it.isEnabled = false
            saveEntry()
        }
    }

    private fun saveEntry() {
        val manager = VaultDatabaseManager.getInstance()
        // The vault is opened first when the app process was started only for this screen.
        if (manager.isLoaded) {
            addEntry(manager)
        } else {
            manager.open(this, DatabaseLocations.getDatabasePath(this),
                KeyStoreCrypto.getEncodedAesKey(this),
                object : VaultDatabaseManager.ResultCallbackAdapter() {
                    override fun onComplete() {
                        addEntry(manager)
                    }

                    override fun onError(errorCode: Int) {
                        onSaveFailed()
                    }
                })
        }
    }

    private fun addEntry(manager: VaultDatabaseManager) {
        val title = findViewById<EditText>(R.id.etSaveTitle).text.toString()
        val username = findViewById<EditText>(R.id.etSaveUsername).text.toString()
        val password = findViewById<EditText>(R.id.etSavePassword).text.toString()
        // An app's credential is linked to its package ("pkg," as RemoteVerifyActivity writes it),
        // so the fill list offers it for that app; a page's credential is found by its URL.
        val linkedApp = if (saveInfo.url.isEmpty() && saveInfo.packageName.isNotEmpty()) {
            saveInfo.packageName + ","
        } else {
            ""
        }
        val fields = manager.buildEntryFields(title, saveInfo.url, username, password, "", "",
            linkedApp)
        manager.addEntryAsync(fields, object : VaultDatabaseManager.ResultCallbackAdapter() {
            override fun onComplete() {
                ToastUtils.showToast(this@AutofillSaveActivity, R.string.autofill_save_done)
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(errorCode: Int) {
                onSaveFailed()
            }
        })
    }

    private fun onSaveFailed() {
        ToastUtils.showToast(this, R.string.autofill_save_failed)
        findViewById<TextView>(R.id.tvSaveConfirm).isEnabled = true
    }

    companion object {
        private const val EXTRA_SAVE_INFO = "extraSaveInfo"

        /**
         * Each sender gets its own request code, so a later save does not replace the extras of
         * an earlier one.
         */
        private var requestCode = 0

        /**
         * Called with the application context (below API 28, from the autofill service), so the
         * screen starts in a new task.
         */
        @JvmStatic
        fun createIntent(context: Context, saveInfo: AutoSaveInfo): Intent =
            Intent(context, AutofillSaveActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_SAVE_INFO, saveInfo)
            }

        /**
         * From API 28 the save callback takes this sender and the system starts the screen.
         */
        @JvmStatic
        fun createIntentSender(context: Context, saveInfo: AutoSaveInfo): IntentSender =
            PendingIntent.getActivity(context, requestCode++, createIntent(context, saveInfo),
                PendingIntent.FLAG_UPDATE_CURRENT).intentSender
    }
}
