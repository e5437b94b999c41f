/*
 * Imports passwords from a JSON payload carried in the launching intent into the vault, showing
 * live progress and then a summary report. onCreate and onNewIntent read the payload and session
 * id and pass the payload to processData. processData shows the scan screen when the payload is
 * empty, holds it in pendingData while backup id verification runs, or otherwise starts
 * importData. importData parses and writes entries on an io thread and posts percentages to
 * progressLiveData on the main thread. Both completion and failure lead to showReport, which binds
 * the session and syncs achievements.
 */
package com.dradelix.app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.channel.PasswordData
import com.dradelix.app.bind.channel.PasswordEntry
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.AppGlobals.UserPrefs
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.global.EventTracker
import com.dradelix.app.qrscan.CaptureActivity
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.VerifyBackupIdAddPassword
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.StatusBarUtils

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_import_password.*

import javax.inject.Inject
import timber.log.Timber
import permissions.dispatcher.PermissionRequest

class ImportPasswordActivity : BaseActivity() {

    @Inject lateinit var appSettingsPreferencesStore: SettingsPrefs
    @Inject lateinit var bindManager: BindManager
    @Inject lateinit var achievementsDao: AchievementDao

    /**
     * Replaced on every new intent and passed to bindManager.bind once the report is shown, so the
     * bind uses the session id from the latest intent.
     */
    lateinit var sessionId: String

    /**
     * Percent from 0 to 100 posted by the import; it is observed with the activity as lifecycle
     * owner, so bar updates follow the activity lifecycle.
     */
    private val progressLiveData = MutableLiveData<Float>()

    /**
     * Kept so onDestroy can dispose a running import and stop further emissions from reaching this
     * activity's views.
     */
    private var importDisposable: Disposable? = null

    companion object {
        /**
         * Both extras default to an empty string, so an intent built without json opens the scan
         * screen instead of importing.
         */
        fun createIntent(context: Context, json: String = "", sessionId: String = ""): Intent {
            val intent = Intent(context, ImportPasswordActivity::class.java)
            intent.putExtra("extra_data", json)
            intent.putExtra("extra_session_id", sessionId)
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_password)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        val data = intent.getStringExtra("extra_data")
        sessionId = intent.getStringExtra("extra_session_id")
        setupToolbar()

        setupScanButton()
        processData(data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the backup id verification started from processData
        if (resultCode == Activity.RESULT_CANCELED) {
            finish()
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            // RESULT_FIRST_USER replays the payload held in pendingData from before verification;
            // any result code other than this one and RESULT_CANCELED leaves the screen as it is.
            processData(pendingData)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Missing extras fall back to empty strings, so a new intent with no payload shows the
        // scan screen.
        val data = intent?.getStringExtra("extra_data") ?: ""
        sessionId = intent?.getStringExtra("extra_session_id") ?: ""
        processData(data)
    }

    /**
     * Holds the payload while backup id verification is on screen, so onActivityResult can pass it
     * to processData again.
     */
    var pendingData = ""

    private fun processData(data: String) {
        if (TextUtils.isEmpty(data)) {
            groupBind.show()
            return
        }
        // No entry is written until the backup id is verified; the payload waits in pendingData
        // and processData runs again after verification.
        if (!appSettingsPreferencesStore.isBackupIdVerified) {
            pendingData = data
            startActivityForResult(VerifyBackupIdAddPassword.newImportIntent(this), 0)
            return
        }
        groupBind.hide()
        groupProgress.show()
        progressLiveData.observe(this, Observer<Float> { progress ->
            progressBarImport.progress = (progress ?: 0f).toInt()
            progressValueView.text = "${progressBarImport.progress}%"
        })
        progressLiveData.setValue(0f)
        importData(data)

        Timber.d("processData() called")
    }

    private fun importData(json: String) {

        // Read before any entry is added, so the report records whether the vault was empty before
        // this import.
        val originalEntryListIsEmpty = VaultDatabaseManager.getInstance().passwordEntries.isEmpty()

        var passwordImportCount = 0
        var passwordImportSource = ""

        importDisposable = Observable.create<Float> { e ->
            try {
                val passwordData = Gson().fromJson(json, PasswordData::class.java)
                val source = passwordData.source
                val list = passwordData.entries
                if (list.isEmpty()) {
                    Timber.d("onImportPassword: list = %s", list)
                    e.onComplete()
                }
                Timber.d("IMPORT PASSWORD %s", list.size)

                // Entries are tagged with the lowercased source, while the report and tracking
                // keep the source as it was sent.
                val idx = source.toLowerCase()
                val result = buildEntryMaps(idx, list)
                passwordImportSource = source

                // Entries are added one at a time. With 4 entries the emissions are 25, 50, 75 and
                // 100, and passwordImportCount counts the entries added so far for the report.
                result.forEachIndexed { index, entryMap ->
                    VaultDatabaseManager.getInstance().addEntry(entryMap)
                    passwordImportCount = index + 1
                    e.onNext((index + 1) * 100f / result.size)
                }
            } catch (ex: Exception) {
                if (!e.isDisposed) e.onError(ex)
            }
            // Listeners are notified once after the loop rather than once per entry.
            VaultDatabaseManager.getInstance().notifyDataChanged()
            e.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Float> { n -> progressLiveData.setValue(n) },
                        Consumer<Throwable> { x ->
                            Timber.d("onImportPassword() called Error $x")
                            // The error path also shows the report, because entries added before
                            // the failure remain in the vault.
                            showReport(passwordImportSource, passwordImportCount, originalEntryListIsEmpty)
                        },
                        Action {
                            progressLiveData.setValue(100f)
                            showReport(passwordImportSource, passwordImportCount, originalEntryListIsEmpty)
                        }
                )
    }

    fun showReport(source: String, passwordImportCount: Int, originalEntryListIsEmpty: Boolean) {
        EventTracker.trackImportPassword(source, passwordImportCount, originalEntryListIsEmpty)
        groupProgress.hide()
        groupBind.hide()
        groupReport.show()
        tvReportSource.text = getString(R.string.import_password_source, source)
        tvReportCount.text = "$passwordImportCount"

        // Runs on both the success and error paths, because both of them call showReport.
        bindManager.bind(sessionId)
        AchievementData.sync(this, achievementsDao)

        // Clears the importing flag before closing; onDestroy also clears it when the activity is
        // left some other way.
        tvLook.setOnClickListener {
            UserPrefs.current().setImporting(false)
            finish()
        }
    }


    private fun buildEntryMaps(source: String, list: List<PasswordEntry>): List<ArrayMap<String, String>> {
        val keePassDataManager = VaultDatabaseManager.getInstance()
        keePassDataManager.passwordEntries.isEmpty()

        return list.map { toEntryMap(source, it) }
    }

    private fun toEntryMap(source: String, it: PasswordEntry): ArrayMap<String, String> {
        // An empty or null title falls back to the url as the entry name, and any field that is
        // still null becomes an empty string.
        val name = if (TextUtils.isEmpty(it.title)) it.url else it.title
        return VaultDatabaseManager.getInstance().buildEntryFields(
                name ?: "",
                it.url ?: "",
                it.username ?: "",
                it.password ?: "",
                "",
                source, "")
    }

    fun setupScanButton() {
        buttonScan.setOnClickListener {
            // The scan goes through startQrScanWithPermissionCheck rather than calling openScanner
            // directly.
            startQrScanWithPermissionCheck()
        }
    }

    fun setupToolbar() {
        toolbarLeft.setOnClickListener {
            finish()
        }
        toolbarTitle.setText(R.string.import_password)
        toolbarRight.hide()
    }

    fun openScanner() {
        startActivity(CaptureActivity.createNormalIntent(this))
    }

    fun showCameraPermissionDenied() {
        Toast.makeText(this, "camera permission denied", Toast.LENGTH_SHORT).show()
    }

    fun showPermissionDialog() {
        MaterialDialog.Builder(this)
                .content(R.string.manual_grant_permission)
                .negativeText(R.string.cancel)
                .positiveText(R.string.go_setting)
                .onPositive { materialDialog, dialogAction ->
                    AppSettingsOpener(this).openAppSettings()
                }
                .show()
    }

    fun proceedPermissionRequest(request: PermissionRequest) {
        // Lets the pending permission request continue by calling proceed on it.
        request.proceed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the two-argument overload, which takes only the request code and the
        // grant results.
        this.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops an import still in progress from posting progress or a report to this
        // activity. The importing flag is cleared on every destroy.
        importDisposable?.dispose()
        UserPrefs.current().setImporting(false)
    }
}
