/*
 * Restores the vault and app data from a server backup, using a recovery phrase typed into twelve
 * fields or a 16-byte key read from an image. The nested ViewModel holds a ViewState in LiveData
 * and sends one-shot Commands, and the activity observes both. Each state change re-renders the
 * fields, progress and covers. Each command runs the next stage in turn: StartRestore clears the
 * old restore file, ShowDownloadProgress decodes the phrase, derives a key and downloads the file,
 * ShowSuccess rebuilds the database and DAO tables on an IO thread, and FinishRestore resets the
 * lock settings and opens bouncer setup. Both restore stages read the phrase from the fields
 * again, so the fields must stay unchanged until the restore finishes.
 */
package com.dradelix.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.dradelix.app.R
import com.dradelix.app.bouncer.AppBouncerSettingActivity
import com.dradelix.app.global.Analytics
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.di.AppComponentLocator
import com.dradelix.app.global.savePasscodeHash
import com.dradelix.app.global.setBiometric
import com.dradelix.app.global.setBouncerType
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.KeyboardAwareWeakEditText
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.home.GenerateBackupIdActivity
import com.dradelix.app.settings.api.BackupClient
import com.dradelix.app.settings.api.GetBackupFileUrlResponse
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.AchievementEntity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.app.vpim.store.VpimRecentStore
import com.dradelix.db.EntryV4
import com.dradelix.util.FileUtils
import com.dradelix.util.FileUtils2
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.StringUtils
import com.dradelix.util.mnemonic.MnemonicCodec

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

import io.reactivex.Completable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_restore_data.*
import kotlinx.android.synthetic.main.dialog_read_from_image_layout.*

import logging.report.ErrorReporter

import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

import org.bouncycastle.util.encoders.Base64
import org.jetbrains.anko.doAsyncResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity hosting the phrase fields, the restore pipeline and the image-key dialog; the flags and
 * fields below are shared by all of its stages.
 */
class RestoreDataActivity : BaseActivity() {

    /**
     * The injected DAOs and stores are emptied and refilled by restoreAllData, so they must be
     * injected before a restore runs or the lateinit access throws.
     */
    @Inject
    lateinit var contactsDao: ContactDao

    @Inject
    lateinit var groupsDao: GroupDao

    @Inject
    lateinit var vpimRecentDataStore: VpimRecentStore

    @Inject
    lateinit var vpimRecordsDao: MessageDao

    @Inject
    lateinit var achievementsDao: AchievementDao

    /**
     * Obtained through ViewModelProviders, so the same state and pending command outlive a
     * configuration change of this activity.
     */
    private val viewModel: RestoreDataViewModel by lazy {
        ViewModelProviders.of(this).get(RestoreDataViewModel::class.java)
    }

    /**
     * The download writes the backup file here; startRestoreFlow deletes it first, and
     * restoreAllData reads it as the source database.
     */
    private val restoreDataPath: String by lazy {
        DatabaseLocations.getRestoreDataPath(this)
    }

    /**
     * Filled by setupInputFields in on-screen order; that index order sets the word order in
     * getInputPhrase, fillInputFromKey and every focus move.
     */
    private val editTexts = ArrayList<KeyboardAwareWeakEditText>()
    /**
     * A single shared instance, so showNotification can cancel a pending hide before it schedules
     * a new one.
     */
    private val notificationHider = NotificationHideRunnable()
    /**
     * True only when the intent carries the generate-backup-id extra; it picks the analytics
     * event, the back navigation and whether the history button is shown.
     */
    private var fromGenerateBackupId = false

    @Inject
    lateinit var backupServiceApi: BackupClient

    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setupInputFields, which uses it to decide whether to hide the history
        // button.
        fromGenerateBackupId = intent?.getBooleanExtra("extra_from_generate_backup_id", false) ?: false
        setContentView(R.layout.activity_restore_data)
        setupToolbarAndButtons()
        // The observers are registered before the fields are listed, but LiveData delivers the
        // first state only once the activity starts, and editTexts is filled by then.
        observeViewModel()
        setupInputFields()
    }

    override fun onResume() {
        super.onResume()
        // show the keyboard again for the focused field
        characterContainer.postDelayed({
            editTexts.forEach {
                if (it.hasFocus()) {
                    ViewUtils.showKeyboard(it)
                }
            }
        }, 200)
    }

    // -------------------  VIEW MODEL ----------------------
    class RestoreDataViewModel : ViewModel() {
        /**
         * UI state: invalidInput turns all fields red, isRestoring shows the covers and blocks
         * both back and a second start, and progress is a percentage that starts at 10 and is
         * reset to 10 by every failure path.
         */
        data class ViewState(
                val invalidInput: Boolean = false,
                val isInputting: Boolean = true,
                val isRestoring: Boolean = false,
                val restoreFailed: Boolean = false,
                val progress: Int = 10
        )

        /**
         * Each command is mapped to one pipeline stage by dispatchCommand; state and commands are
         * kept in separate streams, so renderState never starts a stage.
         */
        sealed class Command {
            object StartRestore: Command()
            object ShowDownloadProgress: Command()
            object ShowSuccess : Command()
            object FinishRestore: Command()
        }

        val stateLiveData = MutableLiveData<ViewState>()
        val commandLiveData = SingleLiveEvent<Command>()

        init {
            // Setting an initial value here keeps the non-null assertion in currentState from
            // failing.
            stateLiveData.value = ViewState()
        }

        private fun currentState() = stateLiveData.value!!

        fun markInputting() {
            stateLiveData.value = currentState().copy(
                    invalidInput = false,
                    isInputting = true
            )
        }

        /**
         * Used when the phrase does not decode or the server answers 400; renderState then shows
         * the invalid-input prompt and colors every field as an error.
         */
        fun markRestoreFailed() {
            stateLiveData.value = currentState().copy(
                    invalidInput = true,
                    isInputting = false,
                    isRestoring = false,
                    progress = 10
            )
        }

        fun emitStartRestore() {
            commandLiveData.value = Command.StartRestore
        }

        fun emitShowDownloadProgress() {
            commandLiveData.value = Command.ShowDownloadProgress
        }

        fun emitShowSuccess() {
            commandLiveData.value = Command.ShowSuccess
        }

        fun emitFinishRestore() {
            commandLiveData.value = Command.FinishRestore
        }

        /**
         * Set with setValue on the main thread, so a second StartRestore handled right after sees
         * isRestoring true and does nothing.
         */
        fun markRestoring() {
            stateLiveData.value = currentState().copy(
                    isRestoring = true,
                    progress = 10
            )
        }

        /**
         * Unlike markRestoreFailed, this leaves invalidInput alone, so the fields are not colored
         * as wrong input; it is used for network, server and restore failures.
         */
        fun markRestoreError() {
            stateLiveData.value = currentState().copy(
                    isRestoring = false,
                    restoreFailed = true,
                    progress = 10
            )
        }

        // may be called from a background thread
        fun setProgress(progress: Int) {
            // Uses postValue so the IO-thread steps of the pipeline can report progress; the
            // render happens later on the main thread.
            stateLiveData.postValue(currentState().copy(progress = progress))
        }
    }

    private fun observeViewModel() {
        viewModel.stateLiveData.observe(this, androidx.lifecycle.Observer { data ->
            if (data != null) {
                renderState(data)
            }
        })
        viewModel.commandLiveData.observe(this, androidx.lifecycle.Observer { cmd ->
            dispatchCommand(cmd)
        })
    }

    /**
     * Routes each command to its stage; the stages chain by emitting the next command when they
     * succeed, and a null command is ignored.
     */
    private fun dispatchCommand(cmd: RestoreDataViewModel.Command?) {
        ErrorReporter.debug("Processing command: $cmd")
        when (cmd) {
            is RestoreDataViewModel.Command.StartRestore -> startRestoreFlow()
            is RestoreDataViewModel.Command.ShowDownloadProgress -> loadBackupFile()
            is RestoreDataViewModel.Command.ShowSuccess -> restoreAllData()
            is RestoreDataViewModel.Command.FinishRestore -> finishAfterRestore()
            null -> {}
        }
    }
    // -------------------  VIEW MODEL ----------------------

    /****************************
     * 1. download backup file
     * 2. restore data
     ****************************/
    @SuppressLint("CheckResult")
    private fun startRestoreFlow() {
        // A null state compares as not false, so a restore starts only when the state exists and
        // no restore is running.
        if (viewModel.stateLiveData.value?.isRestoring == false) {
            viewModel.markRestoring()

            // init and setup
            Completable.fromAction {
                // Removing a leftover file means restoreAllData's existence check can only pass
                // for a file downloaded in this run.
                if (FileUtils2.exists(restoreDataPath)) {
                    FileUtils2.delete(restoreDataPath)
                }

                viewModel.setProgress(15)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        // The success callback runs on the main thread, so the next command is
                        // emitted there.
                        viewModel.emitShowDownloadProgress()
                    },
                    {
                        ErrorReporter.report("Failed init restore")
                        it.printStackTrace()
                        viewModel.markRestoreError()
                    }
            )
        }
    }

    /**
     * Runs on the main thread; the outcome arrives through the Retrofit callback and then the
     * download observer, and the restore continues through downloadBackupFile.
     */
    private fun loadBackupFile() {
        // a. get backup_id from user input phrases
        val backupId = MnemonicCodec.fromMnemonic(getInputPhrase())
        // A phrase that does not decode counts as bad input, not as a network error, so the fields
        // turn red.
        if (backupId == null) {
            viewModel.markRestoreFailed()
            return
        }

        // b. convert backup_id to backup_data_key
        val backupKey = deriveBackupKey(backupId)

        // c. download backup file through APIs
        backupServiceApi.fetchLatestFileUrl(backupKey, object : Callback<GetBackupFileUrlResponse> {
            // Transport failures such as no connection end here, and the UI returns to a
            // non-restoring error state.
            override fun onFailure(call: Call<GetBackupFileUrlResponse>, t: Throwable) {
                viewModel.markRestoreError()
                Toast.makeText(this@RestoreDataActivity, "Network lost", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<GetBackupFileUrlResponse>, response: Response<GetBackupFileUrlResponse>) {
                // The cases are: 200 with a non-blank URL starts the download, 200 without one is
                // an error, 400 means the key is unknown and is shown as invalid input, and any
                // other code is an error.
                when (response.code()) {
                    Integer.valueOf(200) -> {
                        val responseData = response.body()?.data
                        // A missing body or data object falls back to the empty string and takes
                        // the "No file url" branch.
                        val downloadUrl = responseData?.url ?: ""
                        if (downloadUrl.isNotBlank()) {
                            downloadBackupFile(downloadUrl)
                        } else {
                            viewModel.markRestoreError()
                            Toast.makeText(this@RestoreDataActivity, "No file url", Toast.LENGTH_SHORT).show()
                        }
                    }
                    Integer.valueOf(400) -> {
                        val errorResponse: GetBackupFileUrlResponse? =
                                runCatching { GsonBuilder().create().fromJson(response.errorBody()?.string(), GetBackupFileUrlResponse::class.java) }.getOrNull()
                        // invalid key
                        viewModel.markRestoreFailed()
                    }
                    else -> {
                        // Every other status code is reported as a restore error, not invalid input.
                        viewModel.markRestoreError()
                    }
                }
            }
        })
    }

    /**
     * Streams the file at the URL into restoreDataPath through the client; an error resets the
     * state, and completion sets progress to 40 and emits ShowSuccess.
     */
    private fun downloadBackupFile(url: String) {
        backupServiceApi.downloadAndVerify(url, restoreDataPath, object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Boolean) {
                onDownloaded(t)
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@RestoreDataActivity, "Download backup file failed", Toast.LENGTH_SHORT).show()
                ErrorReporter.info("Download backup file failed")
                e.printStackTrace()
                viewModel.markRestoreError()
            }

            override fun onComplete() {
                // The restore continues on completion alone, and nothing in onComplete checks the
                // values emitted in onNext.
                ErrorReporter.info("Download backup file complete")
                viewModel.setProgress(40)
                viewModel.emitShowSuccess()
            }

            fun onDownloaded(it: Boolean) {

            }

        })
    }

    /**
     * Joins the field texts with single spaces and trims the ends; for example "a", "", "c" gives
     * "a  c" with two inner spaces, which is why done stays disabled until every field is
     * non-blank.
     */
    private fun getInputPhrase(): String {
        return editTexts.fold("") { result, editText -> result + "${editText.text} " }.trim()
    }

    /**
     * Computes HMAC-SHA256 keyed by the decoded backup id over the bytes of the fixed literal and
     * hex-encodes the 32-byte result, so the same phrase always yields the same lookup key.
     */
    private fun deriveBackupKey(backupId: ByteArray): String {
        val secretKeySpec = SecretKeySpec(backupId, "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(secretKeySpec)
        return StringUtils.bytesToHex(mac.doFinal("examplevault".toByteArray()))
    }

    @SuppressLint("CheckResult")
    private fun restoreAllData() {
        // Every step runs on an IO thread, and any exception thrown anywhere in the block goes to
        // the error handler below and resets the state through markRestoreError.
        Completable.fromAction {
            // step 1: check existence of the downloaded restore file
            if (!FileUtils2.exists(restoreDataPath)) {
                // If the download produced no file, the restore stops here before any local data
                // is touched.
                throw IllegalStateException()
            }

            // step 2: mnemonic phrase
            val backLogKey = MnemonicCodec.fromMnemonic(getInputPhrase())
                    ?: throw InvalidParameterException()

            // The Base64 text of the decoded id is the password for both the downloaded database
            // and the new database created below.
            val passwordKey = String(Base64.encode(backLogKey))

            // step 3: data from the downloaded restore file
            val oldDataEntries = VaultDatabaseManager.getInstance().readDatabase(this, restoreDataPath, passwordKey)

            // check if vault already exists
            viewModel.setProgress(50)

            // The existing database is removed and the manager reset before a new one is created
            // at the same path.
            val databaseRoot = DatabaseLocations.getDatabasePath(this)
            if (FileUtils2.exists(databaseRoot)) {
                FileUtils2.delete(databaseRoot)
                VaultDatabaseManager.getInstance().reset()
            }

            viewModel.setProgress(60)

            // step 4: clear all data
            viewModel.setProgress(70)

            // The DAO tables and recent-store strings are emptied so that the inserts below start
            // from nothing; this has to come before the inserts.
            contactsDao.deleteAll()
            groupsDao.deleteAll()
            vpimRecentDataStore.recentContacts = ""
            vpimRecentDataStore.recentCipherText = ""
            vpimRecordsDao.deleteAll()
            achievementsDao.clear()

            // step 5: create a backup_id cache to internal for app vault
            KeyStoreCrypto.saveKpsmp(this, backLogKey)

            // step 6: create new normal db root (in which a new vault will be created)
            VaultDatabaseManager.getInstance().createDatabase(databaseRoot, passwordKey)

            // step 7: open normal db root and get new db pointer
            val newDataDatabase =
                    VaultDatabaseManager.getInstance().readDatabase(this, databaseRoot, passwordKey)

            // step 8: add detail information to root vault from recovered db
            viewModel.setProgress(75)

            // Each category of entry is copied from the old entries into the new database in turn,
            // with progress going 75, 80, 85 and 90 between the groups.
            VaultDatabaseManager.getInstance().copyPasswordEntries(oldDataEntries, newDataDatabase, databaseRoot)

            viewModel.setProgress(80)

            VaultDatabaseManager.getInstance().copyVpimEntries(oldDataEntries, newDataDatabase, databaseRoot)

            viewModel.setProgress(85)

            VaultDatabaseManager.getInstance().copyAskEntries(oldDataEntries, newDataDatabase, databaseRoot)
            VaultDatabaseManager.getInstance().copyEditionGroupEntries(oldDataEntries, newDataDatabase, databaseRoot)
            VaultDatabaseManager.getInstance().copyDskEntries(oldDataEntries, newDataDatabase, databaseRoot)

            viewModel.setProgress(90)

            VaultDatabaseManager.getInstance().copyVpimAesKeyEntries(oldDataEntries, newDataDatabase, databaseRoot)

            // re-open database
            VaultDatabaseManager.getInstance().open(this, databaseRoot, passwordKey, null)

            // export contacts and groups
            val contactEntries = VaultDatabaseManager.getInstance().findContactEntries(oldDataEntries)
            // Only EntryV4 entries whose ESubType is "Contact" or "Group" are inserted; a failing
            // contact insert is caught per entry, but a failing group insert is not caught and
            // aborts the whole restore.
            contactEntries.map {
                if (it is EntryV4) {
                    val type = it.getStringField("ESubType")
                    if (type.equals("Contact")) {
                        try {
                            contactsDao.insert(ContactEntity(it.title, it.username, it.notes))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (type.equals("Group")) {
                        groupsDao.insert(GroupEntity(it.title, it.notes))
                    } else {
                        ErrorReporter.info("")
                    }
                }
            }

            // export vpim messages
            val vpimRecordEntries = VaultDatabaseManager.getInstance().findVpimRecordEntries(oldDataEntries)
            vpimRecordEntries.map {
                // The entry's url field holds the message time; text that does not parse, such as
                // "abc", becomes 0, while "12345" gives 12345.
                val timestamp = try {
                    it.url.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0L
                }

                // A time of 0, whether parsed or from the fallback, is replaced by the current
                // time.
                val timeToUse = if (timestamp == 0L) {
                    System.currentTimeMillis()
                } else {
                    timestamp
                }

                // When extractCms finds content in the notes, the id is a hash of the notes;
                // otherwise it comes from the title and time, so a record that falls back to the
                // current time gets a new id on each restore.
                val idToUse = if (VpimUtils.extractCms(it.notes).isNotBlank()) {
                    VpimUtils.computeIdHash(it.notes)
                } else {
                    VpimUtils.computeRecordId(it.title, timeToUse)
                }

                try {
                    vpimRecordsDao.insert(MessageEntity(
                            idToUse,
                            it.title,
                            it.username,
                            timeToUse,
                            it.notes,
                            it.password))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // export achievement updates
            val achievementsRecords = VaultDatabaseManager.getInstance().findAchievementsEntries(oldDataEntries)
            achievementsRecords.map {
                // Each achievements entry's notes must be a JSON array of objects with an integer
                // "id"; a parse or shape error is not caught and aborts the restore, while a
                // failing insert is skipped.
                val root = JsonParser().parse(it.notes)
                root.asJsonArray.forEach { ele ->
                    val id = ele.asJsonObject.get("id").asInt
                    try {
                        achievementsDao.insert(AchievementEntity(id))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // find if the "mnemonic-destroyed" was written to the data file
            val destroyedEntries = VaultDatabaseManager.getInstance().findDestroyMnemonicEntries(oldDataEntries)
            if (destroyedEntries.size > 0) {
                // Only the first entry counts, and only the exact text "true" marks the mnemonic
                // as destroyed.
                val isDestroyed = destroyedEntries[0].notes == "true"
                appSettingsPreferencesStore.isMnemonicDestroyed = isDestroyed
            } else {
                // if "mnemonic-destroyed" was not written, treat it as not destroyed
                appSettingsPreferencesStore.isMnemonicDestroyed = false
            }

            val dataVersionEntries = VaultDatabaseManager.getInstance().findVersionEntries(oldDataEntries)
            if (dataVersionEntries.size > 0) {
                val version = dataVersionEntries[0].notes
                // Non-numeric notes make toInt throw, which aborts the restore; when there is no
                // entry, the version is 0.
                appSettingsPreferencesStore.dataVersion = version.toInt()
            } else {
                appSettingsPreferencesStore.dataVersion = 0
            }

            val startupVersionEntries = VaultDatabaseManager.getInstance().findStartupVpimVersionEntries(oldDataEntries)
            if (startupVersionEntries.size > 0) {
                val version = startupVersionEntries[0].notes
                // This follows the same rule as dataVersion: the first entry's notes must be an
                // integer, and a missing entry gives 0.
                appSettingsPreferencesStore.vpimStartupVersion = version.toInt()
            } else {
                appSettingsPreferencesStore.vpimStartupVersion = 0
            }

            // These flags are written last, so they are set only when every earlier step has
            // succeeded.
            appSettingsPreferencesStore.isBackupIdVerified = true
            appSettingsPreferencesStore.isBackupEnabled = true
            appSettingsPreferencesStore.isDataDirty = false

            viewModel.setProgress(100)

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // Runs on the main thread after the block completes without an exception.
                    viewModel.emitFinishRestore()
                },
                {
                    ErrorReporter.report("Failed restore data")
                    it.printStackTrace()
                    viewModel.markRestoreError()
                }
        )
    }

    /**
     * Records which path led here, clears the stored passcode hash, bouncer type and biometric
     * setting, then opens bouncer setup and closes this screen so back cannot return to it.
     */
    private fun finishAfterRestore() {
        if (fromGenerateBackupId) {
            EventTracker.trackRestoreDataDirect()
        } else {
            EventTracker.trackUsingRestoreData()
        }
        ToastUtils.showToast(this, getString(R.string.restore_data_finished))

        savePasscodeHash(this, "")
        setBouncerType(this, 0)
        setBiometric(this, 0)

        startActivity(AppBouncerSettingActivity.newIntent(this))
        finish()
    }

    private fun renderState(it: RestoreDataViewModel.ViewState) {
        // enable "done" only when every field is filled
        var allFilled = editTexts.size > 0
        editTexts.forEach {
            allFilled = allFilled and (it.text?.isNotBlank())!!
        }
        done.isEnabled = allFilled

        // The covers block input to the fields and the toolbar while isRestoring is true.
        if (it.isRestoring) {
            ViewUtils.show(loadingCover)
            ViewUtils.show(toolbarCover)
        } else {
            ViewUtils.hide(loadingCover)
            ViewUtils.hide(toolbarCover)
        }

        val progressText = "${it.progress}%"
        progressValueView.text = progressText
        progressBar.setProgress(it.progress)

        // Invalid input colors every field as an error; otherwise each field gets the normal
        // color, except a non-blank field without focus whose text isValidWord rejects.
        if (it.invalidInput) {
            prompt.text = getString(R.string.restore_data_invalid_input_prompt)
            editTexts.forEach { textView ->
                textView.setTextColor(resources.getColor(R.color.textColorRestoreInputError))
            }
        } else {
            editTexts.forEach { textView ->
                textView.setTextColor(resources.getColor(R.color.textColorRestoreInput))
                val content = textView.text.toString()
                if (!textView.hasFocus() && !content.isBlank() && !MnemonicCodec.isValidWord(content)) {
                    textView.setTextColor(resources.getColor(R.color.textColorRestoreInputError))
                }
            }
        }
    }

    /**
     * Splits the phrase made from the 16-byte key on spaces and fills the fields by index; more
     * words than fields would throw IndexOutOfBounds. It then starts the restore without the
     * overwrite warning that done shows.
     */
    private fun fillInputFromKey(backupId: ByteArray) {
        val phrase = MnemonicCodec.toMnemonic(backupId)
        val phraseArray = phrase.split(" ")
        phraseArray.mapIndexed { index, s ->
            editTexts[index].setText(s)
        }
        viewModel.emitStartRestore()
    }

    private fun setupToolbarAndButtons() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        cancel.setOnClickListener { onBackPressed() }
        // When a local database already exists, the restore starts only after the user confirms
        // the warning dialog.
        done.setOnClickListener {
            if (FileUtils2.exists(DatabaseLocations.getDatabasePath(this))) {
                CommonDialogs.showRestoreWarningDialog(this) {
                    viewModel.emitStartRestore()
                }
            } else {
                viewModel.emitStartRestore()
            }
        }
    }

    /**
     * Back does nothing while a restore runs; when the screen was opened from backup id
     * generation, that screen is launched again before this one closes.
     */
    override fun onBackPressed() {
        val state = viewModel.stateLiveData.value
        if (state == null || !state.isRestoring) {
            if (fromGenerateBackupId) {
                startActivity(GenerateBackupIdActivity.newIntent(this))
            }
            super.onBackPressed()
        }
    }

    private fun setupInputFields() {
        // init fields
        val inputs = arrayOf(
                textView00, textView01, textView02,
                textView10, textView11, textView12,
                textView20, textView21, textView22,
                textView30, textView31, textView32
        )
        // Row-major order: textView00 through textView32 become indices 0 to 11.
        editTexts.addAll(inputs.toList())

        // auto move focus in Chinese locale
        val isChineseLocale = Locale.getDefault().language == "zh"

        // Focus starts on the first field, so typing begins with the first word.
        textView00.requestFocus()

        editTexts.forEach { editText ->
            editText.onBackKeyListener = object: KeyboardAwareWeakEditText.OnBackKeyListener {
                override fun onBackKey(): Boolean {
                    ViewUtils.hideKeyboard(editText)
                    focusDummy.requestFocus() // drop focus
                    return true
                }
            }

            // Any focus change calls markInputting, which clears invalidInput and so the red error
            // state.
            editText.setOnFocusChangeListener { v, hasFocus ->
                viewModel.markInputting()
                if (v is EditText) {
                    if (!hasFocus) {
                        val string = v.text.toString()
                        if (string.isNotBlank() && !MnemonicCodec.isValidWord(string)) {
                        }
                    }
                }
            }

            // On GO or Enter an invalid word is cleared and a notice is shown; a valid word moves
            // focus to the next field, and the last field wraps to the first (index 11 goes to 0).
            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!MnemonicCodec.isValidWord(v.text.toString())) {
                        showNotification(getString(R.string.restore_invalid_char))
                        v.text = null
                        return@setOnEditorActionListener true
                    }

                    val currentPosition = editTexts.indexOf(editText)

                    if (currentPosition < editTexts.size - 1) {
                        editTexts[currentPosition + 1].requestFocus()
                    } else {
                        editTexts[0].requestFocus()
                    }
                    return@setOnEditorActionListener true
                }
                false
            }

            if (isChineseLocale) {
                editText.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Acting only on ACTION_UP means one press clears a field or moves back
                        // once. The delete key is consumed, so the field does not also delete.
                        if (event.action == KeyEvent.ACTION_UP) {

                            // A non-blank field is cleared first; only a press on an already blank
                            // field moves focus back, and the first field stays put.
                            if (!editText.text!!.isBlank()) {
                                // clear up current
                                editText.setText("")
                            } else {
                                // move back if not first
                                val currentPosition = editTexts.indexOf(editText)

                                if (currentPosition > 0) {
                                    editTexts[currentPosition - 1].requestFocus()
                                }
                            }

                            viewModel.markInputting()
                        }
                    }
                    // other keys pass thru
                    keyCode == KeyEvent.KEYCODE_DEL
                }

                // Keeps one valid character per field; for example, committing "ab" where "a" is
                // valid calls setText("a"), which runs this watcher again with length 1 and
                // advances focus.
                editText.addTextChangedListener(object: SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        Analytics.trackInput()
                        if (s.isNotEmpty()) {
                            // several characters committed at once: keep only the first one
                            if (s.length > 1) {
                                if (MnemonicCodec.isValidWord(s[0].toString())) {
                                    editText.setText(s[0].toString())
                                    return
                                } else {
                                    showNotification(getString(R.string.restore_invalid_char))
                                    // Clearing the field runs the watcher again with empty text,
                                    // and that pass only calls markInputting.
                                    editText.text = null
                                    return
                                }
                            } else if (!MnemonicCodec.isValidWord(s.toString())) {
                                showNotification(getString(R.string.restore_invalid_char))
                                editText.text = null
                                return
                            } else {
                                val currentPosition = editTexts.indexOf(editText)

                                // A valid character moves focus on; on the last field the keyboard
                                // is hidden and focus parks on focusDummy.
                                if (currentPosition < editTexts.size - 1) {
                                    editTexts[currentPosition + 1].requestFocus()
                                } else {
                                    // last one
                                    ViewUtils.hideKeyboard(editText)
                                    focusDummy.requestFocus()
                                }
                            }
                        }
                        viewModel.markInputting()
                    }
                })
            } else {
                // Returning false lets the delete key still edit the field; the state is refreshed
                // only on key release.
                editText.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            viewModel.markInputting()
                        }
                    }
                    // pass thru
                    false
                }

                editText.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        Analytics.trackInput()
                        viewModel.markInputting()
                    }
                })
            }
        }

        // Opens the dialog that reads the key from an image; on confirm it fills the fields and
        // starts the restore.
        restoreFromImage.setOnClickListener {
            ReadFromImageDialog().show(supportFragmentManager, "ReadFromImage")
        }

        // if from generate backup id, disable the restore history function
        if (!fromGenerateBackupId && appSettingsPreferencesStore.isBackupIdVerified) {
            restoreHistoryVersion.setOnClickListener {
                // start backup data history activity
                startActivity(BackupDataHistoryActivity.newIntent(this))
            }
        } else {
            ViewUtils.hide(restoreHistoryVersion)
        }
    }

    /**
     * Two-step dialog: the first button press picks an image and loads its key, the button then
     * changes to confirm, and a second press dismisses the dialog and passes the key to the
     * activity.
     */
    class ReadFromImageDialog : DialogFragment() {
        /**
         * A fixed 16-byte buffer that holds the key taken from the image; keyReady becomes true
         * only once it has been filled.
         */
        private val passwordKey = ByteArray(16)
        private var keyReady = false

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The dialog cannot be dismissed by back or an outside touch, only by its buttons.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            applyPermissionWithPermissionCheck()
            return inflater.inflate(R.layout.dialog_read_from_image_layout, container)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // Click listeners
            closeButton.setOnClickListener {
                dismiss()
            }

            dialogActionButton.setOnClickListener {
                if (keyReady) {
                    dismiss()

                    val parent = this.activity

                    if (parent is RestoreDataActivity) {
                        // A key is passed on only when the hosting activity is a
                        // RestoreDataActivity; fillInputFromKey is private, but this nested class
                        // can still call it.
                        parent.fillInputFromKey(passwordKey)
                    }
                } else {
                    // Request code 55 must match the code checked in onActivityResult.
                    val pickIntent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    // 55: image pick request
                    startActivityForResult(pickIntent, 55)
                }
            }
        }

        fun onReadStoragePermitted() {

        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 55) {
                // Only request 55 is handled, and it returns early when no image URI comes back.
                val selectedImage = data?.data ?: return

                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                // The file path comes from the MediaStore DATA column of the first row; an empty
                // cursor gives a null path.
                val cursor = context?.contentResolver?.query(selectedImage, filePathColumn, null, null, null)
                val imgPath = cursor?.use {
                    if (it.moveToFirst()) it.getString(it.getColumnIndex(filePathColumn[0])) else null
                }

                ViewUtils.show(selectedImageView)
                AppComponentLocator.resolveAppComponent(context!!).load(imgPath).centerCrop().into(selectedImageView)

                // read key from the last 16 bytes of the image file
                val key: ByteArray? = doAsyncResult {
                    // Reading runs in the background, but get() blocks until it is done.
                    val bytes = FileUtils.readBytes(imgPath)

                    val tail = ByteArray(16)
                    // The key is the file's last 16 bytes; for a 1000-byte file the offset is 984,
                    // which copies bytes 984 to 999. A file shorter than 16 bytes gives a negative
                    // offset, and the indexing throws.
                    val offset = bytes.size - 16
                    for (i in tail.indices) {
                        tail[i] = bytes[i + offset]
                    }
                    tail
                }.get()

                if (key != null) {
                    // The bytes are copied into the fixed buffer, and the button switches to
                    // confirm for the second step.
                    for (i in passwordKey.indices) {
                        passwordKey[i] = key[i]
                    }

                    dialogActionButton.text = getString(R.string.confirm)
                    keyReady = true
                }
            }
        }
    }

    /**
     * Cancels any pending hide first, so each message stays visible for 3 seconds after the most
     * recent call.
     */
    private fun showNotification(message: String) {
        notificationView.text = message
        notificationView.visibility = View.VISIBLE
        notificationView.removeCallbacks(notificationHider)
        // post stores the view and returns the same runnable instance, which is why
        // removeCallbacks above can cancel it.
        notificationView.postDelayed(notificationHider.post(notificationView), 3000)
    }

    /**
     * A reusable runnable that hides whichever view was passed to its latest post call.
     */
    private class NotificationHideRunnable : Runnable {
        private lateinit var notificationView: View

        override fun run() {
            ViewUtils.hide(notificationView)
        }

        fun post(view: View): Runnable {
            notificationView = view
            return this
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RestoreDataActivity::class.java)
        }

        /**
         * Sets the extra that onCreate reads into fromGenerateBackupId.
         */
        fun newIntentFromBackupId(context: Context): Intent {
            val intent = Intent(context, RestoreDataActivity::class.java)
            intent.putExtra("extra_from_generate_backup_id", true)
            return intent
        }
    }
}
