/*
 * Builds an encrypted backup database of the vault and uploads it with an RSA signature, all
 * inside the action of the Completable that runBackup returns. A run checks the flag and settings
 * and fills a backup database from the main database and the DAOs when no backup file exists. It
 * then signs the HMAC-derived key, the next data version and the file bytes, and passes the file
 * to BackupClient. Progress is announced by postBackupState, which updates SettingsPrefs and posts
 * BackupEvent on EventBus. The upload result arrives in a Retrofit callback, and both upload
 * callbacks delete the backup file.
 */
package com.dradelix.app.settings.job

import android.content.Context
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.settings.api.BackupClient
import com.dradelix.app.settings.api.BackupUploadResponseV2
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.data.WebSiteRepository
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.util.FileUtils
import com.dradelix.util.FileUtils2
import com.dradelix.util.NetworkUtils
import com.dradelix.util.StringUtils
import com.dradelix.util.crypto.RsaCmsCipher
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import timber.log.Timber
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.bouncycastle.util.encoders.Base64
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.nio.ByteBuffer
import java.security.Signature
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

/**
 * Each instance holds its own DAOs and client, but the executor in the companion object is shared
 * by every instance and by BackupJobService.
 */
class BackupTask @Inject constructor(private val context: Context,
                                     private val appSettings: SettingsPrefs,
                                     private val contactsDao: ContactDao,
                                     private val groupsDao: GroupDao,
                                     private val vpimRecordsDao: MessageDao,
                                     private val achievementsDao: AchievementDao,
                                     private val backupApi: BackupClient) {

    /**
     * Deletion waits until subscription and runs on the subscriber's thread; a missing file is not
     * treated as an error.
     */
    fun deleteBackupFileAsync(): Completable {
        return Completable.fromAction { deleteBackupFile(context) }
    }

    private fun deleteBackupFile(context: Context) {
        val filePath = DatabaseLocations.getBackupPath(context)
        if (FileUtils2.exists(filePath)) {
            FileUtils2.delete(filePath)
        }
    }

    /**
     * Payload posted on EventBus. inProgress is true when a run starts and false when it ends.
     * timestamp is the last successful backup time, or the current time when the run has just
     * succeeded.
     */
    class BackupEvent(val inProgress: Boolean, val timestamp: Long)

    /**
     * started=true marks the run as in progress, and started=false ends it. Only a success clears
     * isDataDirty and records a new success time, so a failed run leaves isDataDirty as it was.
     */
    private fun postBackupState(started: Boolean, succeeded: Boolean) {
        if (started) {
            appSettings.isBackingUp = true
            EventBus.getDefault().post(BackupEvent(true, appSettings.lastBackupSuccessTime))
        } else {
            appSettings.isBackingUp = false
            if (succeeded) {
                appSettings.isDataDirty = false
                appSettings.lastBackupSuccessTime = System.currentTimeMillis()
                EventBus.getDefault().post(BackupEvent(false, System.currentTimeMillis()))
            } else {
                EventBus.getDefault().post(BackupEvent(false, appSettings.lastBackupSuccessTime))
            }
        }
    }

    /**
     * Derives the backup key as HMAC-SHA256 of a fixed UTF-8 label under the master AES key. The
     * 32-byte MAC goes through bytesToHex, so the same master key always gives the same string.
     */
    private fun computeHmacKey(masterKey: ByteArray): String {
        val hmacKey = SecretKeySpec(masterKey, "HmacSHA256")
        val hmac = Mac.getInstance("HmacSHA256")
        hmac.init(hmacKey)
        val result = "examplevault".toByteArray(Charsets.UTF_8)
        return StringUtils.bytesToHex(hmac.doFinal(result))
    }

    /**
     * flag 1 forces the run and flag 0 also reloads websites afterwards. Any other value is gated
     * like 0 but skips the reload. For example, flag 2 with backups enabled and isDataDirty false
     * only deletes the backup file.
     */
    fun runBackup(flag: Int): Completable {
        return Completable.fromAction {
            NetworkUtils.registerHost("https://ca.vault-service.example")
            NetworkUtils.registerHost("https://parse-app.vault-service.example/parse")
            NetworkUtils.registerHost("https://im-channel.vault-service.example")
            NetworkUtils.registerHost("https://im-api.vault-service.example")
            val filePath = DatabaseLocations.getBackupPath(context)

            val databasePath = DatabaseLocations.getDatabasePath(context)
            // Without a main database there is nothing to back up, so the run ends without posting
            // any BackupEvent. Because the return leaves the whole action, it also skips the
            // flag-0 website reload.
            if (!FileUtils2.exists(databasePath)) {
                return@fromAction
            }

            Timber.d("Do Backup, data dirty is %s, backup enabled: %s , filePath: %s", appSettings.isDataDirty, appSettings.isBackupEnabled, filePath)
            // flag 1 forces the backup even when it is disabled or nothing changed
            if (flag != 1 && (!appSettings.isBackupEnabled || !appSettings.isDataDirty)) {
                // A run that the gate stops removes any stale backup file and posts no state.
                deleteBackupFile(context)
            } else {
                // From here every exit must post postBackupState(false, ...) so that isBackingUp
                // is cleared. The size check, both upload callbacks and the catch block each do
                // so.
                postBackupState(true, false)
                try {

                val masterKey = KeyStoreCrypto.getAesKey(context)
                val encodedMasterKey = Base64.encode(masterKey)
                // The Base64 text of the master key is the password for both the main and the
                // backup database.
                val password = String(encodedMasterKey, Charsets.UTF_8)

                // Computed once per run. The same string is the key sent to the server and,
                // decoded back to bytes, the first part of the signed payload.
                val hmacKey = computeHmacKey(masterKey)

                val mainDatabase = VaultDatabaseManager.getInstance().readDatabase(context, databasePath, password)
                // The backup database is built only when no file exists. A file still on disk from
                // a run that stopped before the upload is signed and uploaded as it is.
                if (!FileUtils2.exists(filePath)) {
                    VaultDatabaseManager.getInstance().createDatabase(filePath, password)
                    val backupDatabase = VaultDatabaseManager.getInstance().readDatabase(context, filePath, password)
                    // Vault entries are copied first; then contacts, groups and message records
                    // are each appended as one entry per row.
                    VaultDatabaseManager.getInstance().copyEntriesToDatabase(mainDatabase, backupDatabase, filePath)
                    for (entry in contactsDao.getAll()) {
                        val email = entry.email
                        val alias = entry.alias
                        val publicKey = entry.cert
                        val values = VaultDatabaseManager.getInstance().buildContactFields(email, alias, publicKey)
                        VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, values)
                    }
                    for (group in groupsDao.getAll()) {
                        val groupName = group.name
                        val memberList = group.contacts
                        val values = VaultDatabaseManager.getInstance().buildContactGroupFields(groupName, memberList)
                        VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, values)
                    }
                    for (entry in vpimRecordsDao.getAll()) {
                        val cms = entry.cms
                        val sender = entry.sender
                        val recipient = entry.receiver
                        val timeStamp = entry.createAt.toString()
                        val messageCode = entry.code
                        val values = VaultDatabaseManager.getInstance().buildVpimRecordFields(sender, recipient, timeStamp, messageCode, cms)
                        VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, values)
                    }
                    // Achievements are stored as a single entry holding a JSON array with one
                    // {"id": ...} object per achievement; an empty list gives [].
                    val achievements = achievementsDao.all
                    val jsonArray = JsonArray()
                    achievements.iterator().forEach {
                        jsonArray.add(JsonObject().apply {
                            addProperty("id", it.achievementId)
                        })
                    }
                    val achievementIds = jsonArray.toString()
                    val achievementsDataMap = VaultDatabaseManager.getInstance().buildAchievementsFields(achievementIds)
                    VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, achievementsDataMap)

                    val isDestroyed = appSettings.isMnemonicDestroyed
                    // The flag is stored as the text true or false.
                    val destroyEntry = if (isDestroyed) "true" else "false"
                    val destroyDataMap = VaultDatabaseManager.getInstance().buildDestroyMnemonicFields(destroyEntry)
                    VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, destroyDataMap)

                    // The backup records the next data version, not the current one. It matches
                    // dataVs below, which is signed and uploaded, and only a successful upload
                    // stores it back into settings.
                    val dataVersion = appSettings.dataVersion + 1
                    val versionMap = VaultDatabaseManager.getInstance().buildDataVersionFields(dataVersion.toString())
                    VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, versionMap)

                    val vpimStartupVersion = appSettings.vpimStartupVersion
                    val vpimStartupVersionMap = VaultDatabaseManager.getInstance().buildStartupVpimVersionFields(vpimStartupVersion.toString())
                    VaultDatabaseManager.getInstance().addEntryToDatabase(backupDatabase, filePath, vpimStartupVersionMap)
                }

                val fileSize = File(filePath).length()
                // The limit is 10,485,760 bytes. A larger file ends the run as failed, is not
                // uploaded and is deleted here.
                if (fileSize > 10 * 1024 * 1024) {
                    Timber.e("Backup file is too large")
                    deleteBackupFile(context)
                    postBackupState(false, false)
                    return@fromAction
                }

                // The first DSK entry supplies the signing public key from its notes and the PEM
                // private key from its password field. An empty result makes index 0 throw, which
                // the catch turns into a failed run.
                val dsk = VaultDatabaseManager.getInstance().findDskEntries(mainDatabase)
                val appSignPublicKey = dsk[0].notes
                val prk = VaultDatabaseManager.getInstance().findDskEntries(mainDatabase)
                val privateKey = RsaCmsCipher.privateKeyFromBytes(RsaCmsCipher.fromPem(prk[0].password))

                // Example: dataVersion 4 gives dataVs 5, which ByteBuffer writes big-endian as the
                // 8 bytes 00 00 00 00 00 00 00 05.
                val dataVs = (appSettings.dataVersion + 1).toLong()
                val dataVersionArray = ByteBuffer.allocate(8).let { buffer ->
                    buffer.putLong(0, dataVs)
                    buffer.array()
                }

                // signed payload: backup key, data version, backup file
                val hmacByteArray = StringUtils.hexToBytes(hmacKey)
                val fileBytes = FileUtils.readBytes(File(filePath))
                // The layout is key bytes, then the 8 version bytes, then the file. With a 32-byte
                // key and a 1,000-byte file, the array holds 1,040 bytes.
                val combinedArray = ByteArray(hmacByteArray.size + dataVersionArray.size + fileBytes.size)
                System.arraycopy(hmacByteArray, 0, combinedArray, 0, hmacByteArray.size)
                System.arraycopy(dataVersionArray, 0, combinedArray, hmacByteArray.size, dataVersionArray.size)
                System.arraycopy(fileBytes, 0, combinedArray, hmacByteArray.size + dataVersionArray.size, fileBytes.size)

                // SHA256withRSA signs the whole combined array with the private key. The hex of
                // the signature is sent with the key, the version and the public key.
                val dataSignature = Signature.getInstance("SHA256withRSA").run {
                    initSign(privateKey)
                    update(combinedArray)
                    sign()
                }

                StringUtils.bytesToHex(dataVersionArray)
                val sign = StringUtils.bytesToHex(dataSignature)

                // The Completable completes as soon as uploadBackup returns, and the flag-0 reload
                // below runs then, whatever the callback reports later.
                backupApi.uploadBackup(hmacKey, dataVs.toInt(), appSignPublicKey, sign, File(filePath), object : Callback<BackupUploadResponseV2> {
                    override fun onFailure(call: Call<BackupUploadResponseV2>, t: Throwable) {
                        Timber.d("Upload file Failed")
                        // A transport failure discards the file, so the next run rebuilds it.
                        deleteBackupFile(context)
                        postBackupState(false, false)
                    }

                    override fun onResponse(call: Call<BackupUploadResponseV2>, response: Response<BackupUploadResponseV2>) {
                        Timber.d("Upload file Finished: %s", response.body()?.success)
                        // Only a body with success set counts. dataVs then becomes the stored data
                        // version, so the next run signs dataVs + 1.
                        if (response.body() != null && response.body()!!.success) {
                            appSettings.dataVersion = dataVs.toInt()
                            postBackupState(false, true)
                        } else {
                            val code = response.code()
                            // On 400 the error body is parsed as the same response type. A body
                            // that fails to parse becomes null and changes nothing.
                            if (code == 400) {
                                val gson = GsonBuilder().create()
                                val res = runCatching { gson.fromJson(response.errorBody()?.string(), BackupUploadResponseV2::class.java) }.getOrNull()
                                // Taking the server's version means the next backup uses that
                                // version plus one.
                                res?.data?.let { appSettings.dataVersion = it.version }
                                // Code 1203 schedules one forced rerun (flag 1) after 800 ms from
                                // the main thread, with the work itself on the shared executor;
                                // that rerun's outcome is not observed here.
                                if (res?.code == 1203) {
                                    AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                                        runBackup(1)
                                                .subscribeOn(Schedulers.from(executor))
                                                .subscribe(Action { }, Consumer<Throwable> { })
                                    }, 800, TimeUnit.MILLISECONDS)
                                }
                                Timber.e("Bad Request, ${res?.code} : ${res?.message}")
                            }
                            // The failure is posted now; the delayed rerun posts its own start
                            // event when it begins.
                            postBackupState(false, false)
                        }
                        // This runs after every response, so each attempt removes the uploaded
                        // file and the next run, including the 1203 rerun, builds a fresh one.
                        deleteBackupFile(context)
                    }
                })
                } catch (e: Exception) {
                    // Ending the run as failed before rethrowing clears isBackingUp. The rethrow
                    // makes the Completable error, so BackupJobService asks for a reschedule.
                    postBackupState(false, false)
                    throw e
                }
            }

            // flag 0: regular scheduled backup
            if (flag == 0) {
                // Reached after both gated and attempted runs, but not after the early return for
                // a missing database or an oversized file.
                WebSiteRepository.loadReadyWebSites()
            }
        }
    }

    companion object {
        /**
         * One thread serializes every backup run subscribed on it, whether from BackupJobService
         * or from the 1203 rerun.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
