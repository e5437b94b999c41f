package com.dradelix.app.vpim

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.util.crypto.AesCipher
import com.dradelix.util.crypto.RsaCmsCipher
import io.reactivex.schedulers.Schedulers

/**
 * The thread with one contact: the records that contact sent, and the records whose receiver
 * list names the contact, newest first as the DAO gives them.
 */
class VpimSessionViewModel(
    private val contactsDao: ContactDao,
    private val appSettings: SettingsPrefs,
    private val vpimRecordsDao: MessageDao
) : ViewModel() {

    data class UiState(
        val records: List<MessageEntity> = emptyList(),
        val title: String = "",
        val isLoading: Boolean = true
    )

    private val state = MediatorLiveData<UiState>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The decrypted JSON of each record by message id, filled off the main thread on every load.
     */
    private val plainTexts = HashMap<String, String>()

    private var source: LiveData<List<MessageEntity>>? = null

    /** The contact of the thread, as the records name it. */
    private var contact = ""

    init {
        state.value = UiState()
    }

    fun viewState(): LiveData<UiState> = state

    fun loadSession(context: Context, name: String) {
        source?.let { state.removeSource(it) }
        contact = name
        state.value = (state.value ?: UiState()).copy(title = name, isLoading = true)
        Schedulers.io().scheduleDirect {
            val title = contactsDao.findByEmail(name)?.displayName ?: name
            mainHandler.post { state.value = (state.value ?: UiState()).copy(title = title) }
        }
        val records = vpimRecordsDao.observeBetween(name, "%$name%")
        source = records
        state.addSource(records) { list ->
            // The pattern also matches a receiver whose name only holds this one's; those records
            // belong to another thread.
            val all = list.orEmpty().filter { it.sender == name || name in it.receiver.split(",") }
            Schedulers.io().scheduleDirect {
                val texts = all.associate { it.messageId to decrypt(it.cms) }
                synchronized(plainTexts) {
                    plainTexts.clear()
                    plainTexts.putAll(texts)
                }
                mainHandler.post { state.value = (state.value ?: UiState()).copy(records = all, isLoading = false) }
            }
        }
    }

    /**
     * Stored records hold the message JSON under the vault's AES key; a record still in CMS form
     * is opened with my private key. Empty when neither works.
     */
    private fun decrypt(stored: String): String {
        return try {
            val cms = VpimUtils.extractCms(stored)
            if (cms.isNotBlank()) {
                val key = VpimUtils.getMyPrivateKey() ?: return ""
                RsaCmsCipher.decryptCms(cms, key)
            } else {
                val aesKey = VpimUtils.getAesPassword() ?: return ""
                AesCipher.decryptAes(aesKey, stored) ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun plainText(messageId: String): String = synchronized(plainTexts) { plainTexts[messageId] ?: "" }

    /**
     * Whether the local clock may be trusted for the expiry check.
     */
    fun sessionInfo(): Boolean = appSettings.isLocalTimeValid

    fun deleteRecord(record: MessageEntity) {
        Schedulers.io().scheduleDirect {
            VpimUtils.removeContactFromRecord(vpimRecordsDao, record, contact, VpimUtils.getMyCNMnemonic())
            appSettings.isDataDirty = true
        }
    }

    fun clearSession() {
        val records = state.value?.records ?: return
        Schedulers.io().scheduleDirect {
            val myName = VpimUtils.getMyCNMnemonic()
            records.forEach { VpimUtils.removeContactFromRecord(vpimRecordsDao, it, contact, myName) }
            appSettings.isDataDirty = true
        }
    }
}
