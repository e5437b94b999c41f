/*
 * Lists the server's backup versions and restores a chosen one into the local vault database,
 * replacing the current contacts, groups, messages, achievements and settings. The history loads
 * once in onCreate; tapping a row sends RequestRestore through the ViewModel's command stream, and
 * handleCommand runs each step in turn. Each step ends by requesting the next one: StartRestore,
 * DownloadBackup, RestoreData, FinishRestore. ViewState holds the initializing flag, the restoring
 * flag and the progress percentage, and updateViewState draws it. A failure at any step calls
 * stopRestoring, which clears the restoring flag and sets progress back to 10.
 */
package com.dradelix.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.bouncer.AppBouncerSettingActivity
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.global.savePasscodeHash
import com.dradelix.app.global.setBiometric
import com.dradelix.app.global.setBouncerType
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.gone
import com.dradelix.app.global.view.show
import com.dradelix.app.settings.api.BackupClient
import com.dradelix.app.settings.api.GetBackupFileUrlResponse
import com.dradelix.app.settings.api.GetBackupHistoryData
import com.dradelix.app.settings.api.GetBackupHistoryResponse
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
import com.dradelix.util.FileUtils2
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.StringUtils
import com.google.gson.JsonParser
import timber.log.Timber
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_backup_data_history.*
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Backup data history activity.
 */
class BackupDataHistoryActivity : BaseActivity() {
    /**
     * Used for all three network calls: the history list, the file URL for a version, and the file
     * download.
     */
    @Inject
    lateinit var backupServiceApi: BackupClient

    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    /**
     * Its recentContacts and recentCipherText are set to empty strings during a restore.
     */
    @Inject
    lateinit var vpimRecentDataStore: VpimRecentStore

    /**
     * These DAOs are emptied by restoreData and then refilled from the entries in the backup
     * database.
     */
    @Inject
    lateinit var contactsDao: ContactDao
    @Inject
    lateinit var groupsDao: GroupDao
    @Inject
    lateinit var vpimRecordsDao: MessageDao
    @Inject
    lateinit var achievementsDao: AchievementDao

    /**
     * Held through ViewModelProviders so the state, the command stream and the selected backup
     * outlive the activity instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this)[BackupDataHistoryViewModel::class.java]
    }
    /**
     * Created in setupRecycler, which onCreate calls before loadBackupHistory, so the history
     * callback can always call setItems on it.
     */
    lateinit var adapter: BackupHistoryAdapter

    /**
     * The downloaded backup file is written here; startRestoreInit deletes any earlier file at
     * this path first.
     */
    private val restoreDataPath by lazy { DatabaseLocations.getRestoreDataPath(this) }
    /**
     * Nullable. loadBackupHistory returns without loading when it is null, and restoreData throws
     * in that case, which sends it to its error handler.
     */
    private val masterKey by lazy { KeyStoreCrypto.getAesKey(this) }

    /** Cached for currently selected restore data */
    private lateinit var selectRestoreData: GetBackupHistoryData

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, BackupDataHistoryActivity::class.java)
        }
    }

    /**
     * The layout must be set before setupToolbar and setupRecycler touch the synthetic views. The
     * observers are attached before loadBackupHistory, so the initializing state it sets is drawn.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_backup_data_history)
        setupToolbar()
        setupRecycler()

        // After the activity is recreated, this restores the cached selection from the ViewModel,
        // so a later DownloadBackup step can still read its version.
        viewModel.selectedRestoreData?.let { selectRestoreData = it }

        observeViewModel()

        loadBackupHistory()
    }

    /**
     * Derives the key that identifies this vault's backups from the master key. It computes an
     * HMAC-SHA256 of the fixed label keyed with the master key and hex-encodes the result. The
     * same master key always gives the same string, so the history call and the file URL call
     * address the same backup set.
     */
    private fun computeBackupKey(masterKey: ByteArray): String {
        val secretKey = SecretKeySpec(masterKey, "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(secretKey)
        val backupKey = mac.doFinal("examplevault".toByteArray())
        return StringUtils.bytesToHex(backupKey)
    }

    private fun loadBackupHistory() {
        val masterKey = masterKey ?: return
        // Shows the progress container. Both callbacks clear the flag, and the failure path does
        // so even though nothing is shown to the user.
        viewModel.setInitializing(true)
        val backupKey = computeBackupKey(masterKey)
        backupServiceApi.fetchBackupHistory(backupKey, object : Callback<GetBackupHistoryResponse> {
            override fun onFailure(call: Call<GetBackupHistoryResponse>, t: Throwable) {
                Timber.d("get data failed")
                viewModel.setInitializing(false)
            }

            override fun onResponse(call: Call<GetBackupHistoryResponse>,
                                    response: Response<GetBackupHistoryResponse>) {
                viewModel.setInitializing(false)
                val body = response.body()
                // On a missing body or a false success flag, the list keeps whatever items it
                // already had.
                if (body == null || !body.success) {
                    Timber.d("server response error")
                    return
                }
                response.body()?.data?.let { adapter.setItems(it) }
            }
        })
    }

    private fun observeViewModel() {
        viewModel.state.observe(this, Observer { state ->
            if (state != null) {
                updateViewState(state)
            }
        })
        // handleCommand receives each value set on commands, and it also accepts null.
        viewModel.commands.observe(this, Observer { handleCommand(it) })
    }

    /**
     * Draws the whole state on each change: the initializing spinner, the two covers shown only
     * while isRestoring is true, and the progress label and bar.
     */
    private fun updateViewState(state: BackupDataHistoryViewModel.ViewState) {
        val progressContainer = initDataProgressBarContainer
        if (state.isInitializing) {
            progressContainer.show()
        } else {
            progressContainer.gone()
        }

        if (state.isRestoring) {
            loadingCover.show()
            toolbarCover.show()
        } else {
            loadingCover.gone()
            toolbarCover.gone()
        }

        // For example, a progress of 40 shows as "40%" and fills the bar to 40.
        progressValueView.text = "${state.progress}%"
        progressBar.setProgress(state.progress)
    }

    private fun handleCommand(command: BackupDataHistoryViewModel.ViewCommand?) {
        Timber.i("Processing command: $command")

        when (command) {
            is BackupDataHistoryViewModel.ViewCommand.RequestRestore -> {
                // The warning dialog appears only when a local database file exists. With no file,
                // the tap does nothing. When the user confirms, the selection is stored in both
                // the activity and the ViewModel before the restore starts.
                if (FileUtils2.exists(DatabaseLocations.getDatabasePath(this))) {
                    CommonDialogs.showRestoreWarningDialog(this) {
                        selectRestoreData = command.data
                        viewModel.selectedRestoreData = command.data
                        viewModel.requestStartRestore()
                        Toast.makeText(this, "version: ${command.data.version}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            BackupDataHistoryViewModel.ViewCommand.StartRestore -> startRestoreInit()
            BackupDataHistoryViewModel.ViewCommand.DownloadBackup -> downloadBackupFileUrl()
            BackupDataHistoryViewModel.ViewCommand.RestoreData -> restoreData()
            BackupDataHistoryViewModel.ViewCommand.FinishRestore -> finishRestore()
            null -> {}
        }
    }

    @SuppressLint("CheckResult")
    private fun startRestoreInit() {
        // If a restore is already running, a second StartRestore is ignored, so the flow cannot
        // run twice at once.
        val state = viewModel.state.value ?: return
        if (!state.isRestoring) {
            viewModel.startRestoring()

            // Clear previous restoring data file if it exists
            Completable.fromAction {
                if (FileUtils2.exists(restoreDataPath)) {
                    FileUtils2.delete(restoreDataPath)
                }
                // This runs on an io thread, which is why setProgress posts its value instead of
                // setting it.
                viewModel.setProgress(15)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Runs on the main thread after the old file is removed, and moves on to
                        // the download step.
                        viewModel.requestDownload()
                    }, { e ->
                        Timber.e("Failed init restore")
                        e.printStackTrace()
                        viewModel.stopRestoring()
                    })
        }
    }

    // Step: download restore data file
    private fun downloadBackupFileUrl() {
        // Reads selectRestoreData, which the dialog callback or onCreate must have set before this
        // step runs.
        val backupKey = computeBackupKey(masterKey!!)
        val version = selectRestoreData.version
        backupServiceApi.fetchFileUrlByVersion(backupKey, version, object : Callback<GetBackupFileUrlResponse> {
            override fun onFailure(call: Call<GetBackupFileUrlResponse>, t: Throwable) {
                viewModel.stopRestoring()
                Toast.makeText(this@BackupDataHistoryActivity, "Network lost",
                        Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<GetBackupFileUrlResponse>, response: Response<GetBackupFileUrlResponse>) {
                val code = response.code()
                // Only HTTP 200 moves on. Any other code stops the restore with no toast.
                when (code) {
                    200 -> {
                        // A missing body, data or url all become an empty string and take the "No
                        // file url" branch.
                        var fileUrl = response.body()?.data?.url ?: ""
                        if (fileUrl.isNotBlank()) {
                            // Download the backup file
                            downloadBackupFile(fileUrl)
                        } else {
                            viewModel.stopRestoring()
                            Toast.makeText(this@BackupDataHistoryActivity,
                                    "No file url", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> {
                        viewModel.stopRestoring()
                    }
                }
            }
        })
    }

    // Download the backup file into the restore data path
    private fun downloadBackupFile(fileUrl: String) {
        // Only onComplete moves on, setting progress 40 and then requesting the restore step. The
        // Boolean values from onNext are ignored, and onError stops the restore.
        backupServiceApi.downloadAndVerify(fileUrl, restoreDataPath, object : io.reactivex.Observer<Boolean> {
            override fun onComplete() {
                Timber.d("Download backup file complete")
                viewModel.setProgress(40)

                viewModel.requestRestoreData()
            }

            override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
            }

            override fun onNext(t: Boolean) {
            }

            override fun onError(e: Throwable) {
                viewModel.stopRestoring()
                Toast.makeText(this@BackupDataHistoryActivity,
                        "Download backup file failed", Toast.LENGTH_SHORT).show()
                Timber.d("Download backup file failed")
                e.printStackTrace()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun restoreData() {
        // Runs the whole restore on an io thread as one Completable. Any exception thrown inside,
        // including from parsing or inserts that are not wrapped in try, ends in the error
        // handler, which calls stopRestoring.
        Completable.fromAction {
            // The file is missing if the download step did not write it; throwing here sends
            // control to the error handler.
            if (!FileUtils2.exists(restoreDataPath)) {
                throw IllegalStateException()
            }

            // Decrypt backup file
            val masterKey = masterKey ?: throw IllegalStateException()
            // The Base64 text of the master key is the password for the backup file. It is also
            // the password for the new local database created below.
            val password = Base64.encode(masterKey).toString(Charsets.UTF_8)
            val restoreDatabaseManager = VaultDatabaseManager.getInstance()
            // The backup is opened before the local database is deleted. If this call throws, the
            // existing database file is left in place.
            val backupKeyDatabaseHelper = restoreDatabaseManager.readDatabase(this, restoreDataPath, password)
            viewModel.setProgress(50)

            // Clear existing database and backup configuration
            val databasePath = DatabaseLocations.getDatabasePath(this)
            // The database manager is reset after the file is removed, before a new database is
            // created at the same path.
            if (FileUtils2.exists(databasePath)) {
                FileUtils2.delete(databasePath)
                VaultDatabaseManager.getInstance().reset()
            }
            viewModel.setProgress(60)

            // Reset database data
            viewModel.setProgress(70)
            // The local tables and the recent store are emptied before they are refilled. If a
            // later step throws, they stay empty.
            contactsDao.deleteAll()
            groupsDao.deleteAll()
            vpimRecentDataStore.recentContacts = ""
            vpimRecentDataStore.recentCipherText = ""
            vpimRecordsDao.deleteAll()
            achievementsDao.clear()

            // Save aes key
            KeyStoreCrypto.saveKpsmp(this, masterKey)

            // Copy restored data to regular database
            VaultDatabaseManager.getInstance().createDatabase(databasePath, password)
            // This is the destination for all the copy calls. backupKeyDatabaseHelper is always
            // the source.
            val databaseHelper = VaultDatabaseManager.getInstance().readDatabase(this, databasePath, password)
            viewModel.setProgress(75)

            // Copy password entries
            VaultDatabaseManager.getInstance().copyPasswordEntries(backupKeyDatabaseHelper, databaseHelper, databasePath)
            viewModel.setProgress(80)

            // Copy vpim entries
            VaultDatabaseManager.getInstance().copyVpimEntries(backupKeyDatabaseHelper, databaseHelper, databasePath)
            viewModel.setProgress(85)

            // Copy ask entries
            VaultDatabaseManager.getInstance().copyAskEntries(backupKeyDatabaseHelper, databaseHelper, databasePath)
            // These copy calls run in a fixed order, each from the backup database into the new
            // local database at databasePath.
            VaultDatabaseManager.getInstance().copyEditionGroupEntries(backupKeyDatabaseHelper, databaseHelper, databasePath)
            VaultDatabaseManager.getInstance().copyDskEntries(backupKeyDatabaseHelper, databaseHelper, databasePath)
            viewModel.setProgress(90)

            // Copy vpim aes key entries
            VaultDatabaseManager.getInstance().copyVpimAesKeyEntries(backupKeyDatabaseHelper, databaseHelper, databasePath)

            // Reload database
            VaultDatabaseManager.getInstance().open(this, databasePath, password, null)

            // Restore contacts, groups, records and achievements into the local tables
            val contactEntries = VaultDatabaseManager.getInstance().findContactEntries(backupKeyDatabaseHelper)
            // Only EntryV4 entries are used, sorted by their ESubType field. "Contact" maps title,
            // username and notes to a ContactEntity, and an insert failure is logged and skipped.
            // "Group" is inserted without a try, so a failure there aborts the whole restore.
            // Other subtypes reach the log line and are dropped.
            for (entry in contactEntries) {
                if (entry is EntryV4) {
                    val type = entry.getStringField("ESubType")
                    if (type == "Contact") {
                        try {
                            contactsDao.insert(ContactEntity(entry.title, entry.username, entry.notes))
                            continue
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continue
                        }
                    } else if (type == "Group") {
                        groupsDao.insert(GroupEntity(entry.title, entry.notes))
                        continue
                    }
                    Timber.d("")
                }
            }
            val vpimEntries = VaultDatabaseManager.getInstance().findVpimRecordEntries(backupKeyDatabaseHelper)
            for (entry in vpimEntries) {
                // The timestamp is stored in the entry's url field. Text that won't parse gives 0,
                // which the next step replaces with the current time. For example, "1500" gives
                // 1500, while "" or "abc" gives now.
                var timestamp = try {
                    entry.url.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0L
                }
                timestamp = when {
                    timestamp != 0L -> timestamp
                    else -> System.currentTimeMillis()
                }
                val cms = entry.notes
                // Records whose notes hold extractable CMS content are keyed by a hash of the
                // notes. Other records are keyed by their title and timestamp, so a record with no
                // stored timestamp gets an id based on the time of the restore.
                val idHash = if (VpimUtils.extractCms(cms).isNotBlank()) {
                    VpimUtils.computeIdHash(cms)
                } else {
                    VpimUtils.computeRecordId(entry.title, timestamp)
                }
                try {
                    // The message fields map as title, username, timestamp, notes and password. A
                    // failed insert is logged, and the loop goes on to the next entry.
                    vpimRecordsDao.insert(MessageEntity(idHash, entry.title, entry.username, timestamp,
                            entry.notes, entry.password))
                    continue
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val achievementsEntries = VaultDatabaseManager.getInstance().findAchievementsEntries(backupKeyDatabaseHelper)
            for (entry in achievementsEntries) {
                // Each entry's notes must be a JSON array of objects with an integer "id". For
                // example, [{"id":3},{"id":7}] inserts achievements 3 and 7. A parse error here is
                // not caught, so it aborts the restore, while a failed insert only skips that one
                // id.
                val trackList = JsonParser().parse(entry.notes)
                @Suppress("LoopToCallChain")
                for (track in trackList.asJsonArray) {
                    val trackName = track.asJsonObject.get("id").asInt
                    try {
                        achievementsDao.insert(AchievementEntity(trackName))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Restore destroyed mnemonic
            val destroyMnemonicEntries = VaultDatabaseManager.getInstance().findDestroyMnemonicEntries(backupKeyDatabaseHelper)
            // Only the first entry counts, and only the exact text "true" sets the flag. No
            // entries means the flag is false.
            if (destroyMnemonicEntries.size > 0) {
                appSettingsPreferencesStore.isMnemonicDestroyed = destroyMnemonicEntries[0].notes == "true"
            } else {
                appSettingsPreferencesStore.isMnemonicDestroyed = false
            }

            // version
            val dataVersionEntries = VaultDatabaseManager.getInstance().findVersionEntries(backupKeyDatabaseHelper)
            if (dataVersionEntries.size > 0) {
                // toInt throws on notes that are not numeric, which ends the Completable in its
                // error handler. No entries gives a version of 0.
                appSettingsPreferencesStore.dataVersion = dataVersionEntries[0].notes.toInt()
            } else {
                appSettingsPreferencesStore.dataVersion = 0
            }

            // This is read the same way as dataVersion: first entry, toInt, and 0 when there are
            // no entries.
            val vpimVersionEntries = VaultDatabaseManager.getInstance().findStartupVpimVersionEntries(backupKeyDatabaseHelper)
            if (vpimVersionEntries.size > 0) {
                appSettingsPreferencesStore.vpimStartupVersion = vpimVersionEntries[0].notes.toInt()
            } else {
                appSettingsPreferencesStore.vpimStartupVersion = 0
            }

            // Update status
            appSettingsPreferencesStore.isBackupIdVerified = true
            // These flags are written only after every earlier step has succeeded.
            appSettingsPreferencesStore.isBackupEnabled = true
            appSettingsPreferencesStore.isDataDirty = false

            viewModel.setProgress(100)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread after the io work completes, and moves on to
                    // finishRestore.
                    viewModel.requestFinish()
                }, { e ->
                    Timber.e("Failed restore data")
                    e.printStackTrace()
                    viewModel.stopRestoring()
                })
    }

    /**
     * Clears the passcode hash and sets the bouncer type and biometric setting to 0. It then opens
     * AppBouncerSettingActivity and finishes this screen, so Back does not return to it.
     */
    private fun finishRestore() {
        EventTracker.trackUsingRestoreData()

        ToastUtils.showToast(this, getString(R.string.restore_data_finished))
        savePasscodeHash(this, "")
        setBouncerType(this, 0)
        setBiometric(this, 0)

        startActivity(AppBouncerSettingActivity.newIntent(this))
        finish()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(toolbar)
        cancel.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupRecycler() {
        adapter = BackupHistoryAdapter(viewModel)
        recycler.also {
            it.adapter = adapter
        }
    }

    /**
     * Takes the ViewModel so each row tap can be sent as a RequestRestore command.
     */
    class BackupHistoryAdapter(val viewModel: BackupDataHistoryViewModel) :
            RecyclerView.Adapter<BackupHistoryAdapter.HistoryViewHolder>() {
        private var items: List<GetBackupHistoryData> = emptyList()
        /**
         * Shared by all rows. A tap on any row within 600 ms of the last accepted tap is ignored.
         */
        var lastClickTime = 0L

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setItems(items: List<GetBackupHistoryData>) {
            this.items = items

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            return LayoutInflater.from(parent.context).inflate(R.layout.item_backup_history_entry, parent, false).let { HistoryViewHolder(it) }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
        }

        inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(data: GetBackupHistoryData) {
                // createAt is treated as epoch milliseconds. The pattern puts one space between
                // the date and the time, so splitting on " " gives the date text and the time
                // text.
                val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
                val dateTime = sdf.format(Date(data.createAt))
                val timeParts = dateTime.split(" ")
                if (timeParts.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.date).text = timeParts[0]
                }
                if (timeParts.size > 1) {
                    itemView.findViewById<TextView>(R.id.time).text = timeParts[1]
                }
                itemView.findViewById<TextView>(R.id.actionButton).setOnClickListener {
                    // For example, with a tap accepted at t=1000, a tap at 1400 is dropped (400 <
                    // 600). A tap at 1700 is accepted, because lastClickTime still holds 1000 and
                    // 700 ≥ 600.
                    if (System.currentTimeMillis() - lastClickTime < 600L) {
                        return@setOnClickListener
                    }
                    lastClickTime = System.currentTimeMillis()
                    viewModel.requestRestore(data)
                }
            }
        }
    }

    class BackupDataHistoryViewModel : ViewModel() {
        /**
         * The default progress of 10 matches the value that startRestoring and stopRestoring reset
         * to.
         */
        data class ViewState(
                val isInitializing: Boolean = false,
                val isRestoring: Boolean = false,
                val progress: Int = 10
        )

        /**
         * RequestRestore carries the chosen backup. The other four commands are the restore steps,
         * issued in order as each one finishes.
         */
        sealed class ViewCommand {
            data class RequestRestore(val data: GetBackupHistoryData) : ViewCommand()
            object StartRestore : ViewCommand()
            object DownloadBackup : ViewCommand()
            object RestoreData : ViewCommand()
            object FinishRestore : ViewCommand()
        }

        /**
         * The state starts with a default value, so currentState's non-null access holds from the
         * start.
         */
        val state = MutableLiveData<ViewState>().apply { value = ViewState() }
        val commands = SingleLiveEvent<ViewCommand>()

        /**
         * Kept here so the selection survives the activity being recreated. onCreate copies it
         * back into selectRestoreData.
         */
        var selectedRestoreData: GetBackupHistoryData? = null

        private val currentState: ViewState
            get() = state.value!!

        /**
         * Assigns the value directly, which LiveData allows only on the main thread.
         */
        fun setInitializing(isInitializing: Boolean) {
            state.value = currentState.copy(isInitializing = isInitializing)
        }

        fun requestRestore(data: GetBackupHistoryData) {
            commands.value = ViewCommand.RequestRestore(data)
        }

        fun requestStartRestore() {
            commands.value = ViewCommand.StartRestore
        }

        fun requestDownload() {
            commands.value = ViewCommand.DownloadBackup
        }

        fun requestRestoreData() {
            commands.value = ViewCommand.RestoreData
        }

        fun requestFinish(){
            commands.value = ViewCommand.FinishRestore
        }

        /**
         * Sets isRestoring and resets progress to 10. startRestoreInit checks isRestoring to
         * refuse a second start.
         */
        fun startRestoring() {
            state.value = currentState.copy(
                    isRestoring = true,
                    progress = 10
            )
        }

        fun stopRestoring() {
            state.value = currentState.copy(
                    isRestoring = false,
                    progress = 10
            )
        }

        // Called from background threads as well, so the value is posted
        fun setProgress(progress: Int) {
            // Builds the copy from the value current at call time and posts it. If several calls
            // come before the main thread runs, such as 60 then 70, the observer may see only the
            // last one.
            state.postValue(currentState.copy(
                    progress = progress
            ))
        }
    }
}
