/*
 * Watches every stored message, re-encrypts each CMS record under the local AES key and groups the
 * results by conversation partner for a list screen. Each emission from the DAO starts a
 * background grouping pass, and the pass publishes a new ViewState on the UI thread only if no
 * newer pass has started. Selection lives in the isSelected flag of each RecordWrapper and is
 * changed in place, then a copied ViewState is posted. Deleting runs on a background task while
 * the caller waits for it.
 */
package com.dradelix.app.vpim

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.util.crypto.AesCipher
import com.dradelix.util.crypto.RsaCmsCipher
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.doAsyncResult
import org.jetbrains.anko.uiThread

class RecordListViewModel(
    private val contactsDao: ContactDao,
    private val appSettings: SettingsPrefs,
    private val vpimRecordsDao: MessageDao
) : ViewModel() {

    /**
     * Observed forever from init and released in onCleared, so it stays active for the whole life
     * of the ViewModel.
     */
    private val records = vpimRecordsDao.observeAll()

    data class ViewState(
        val isEditing: Boolean = false,
        val hasSelected: Boolean = false,
        val isDeleting: Boolean = false,
        val records: List<RecordWrapper> = emptyList(),
        val isRecordEnable: Boolean = true,
        val isSelectAll: Boolean = false
    )

    /**
     * ViewState.copy is shallow, so every copied state shares these wrapper objects and their
     * isSelected flags.
     */
    data class RecordWrapper(
        val name: String = "",
        val showName: String = "",
        var isSelected: Boolean = false,
        val records: MutableList<MessageEntity> = mutableListOf()
    )

    val state = MutableLiveData<ViewState>()

    /**
     * Regroups on every emission; a null list throws here.
     */
    private val recordsObserver = Observer<List<MessageEntity>> {
        groupRecords(it!!)
    }

    /** Counts the groupings started, so that only the newest one is shown. */
    private var grouping = 0

    /**
     * State is set before observing, so getCurrentState never sees null. observeForever must be
     * called on the main thread.
     */
    init {
        state.value = ViewState(isRecordEnable = appSettings.isVpimRecordEnabled)
        records.observeForever(recordsObserver)
    }

    /**
     * An observeForever registration is not tied to a lifecycle, so without this removal the DAO's
     * LiveData would keep this ViewModel alive.
     */
    override fun onCleared() {
        records.removeObserver(recordsObserver)
        super.onCleared()
    }

    // Re-encrypts a CMS record with the local AES key and replaces the stored copy.
    private fun saveEncryptedRecord(record: MessageEntity): MessageEntity {
        val privateKey = VpimUtils.getMyPrivateKey()
        val aesKey = VpimUtils.getAesPassword()
        if (privateKey != null && aesKey != null) {
            // Records with no CMS payload, or with a missing key, come back unchanged and are not
            // rewritten.
            if (VpimUtils.extractCms(record.cms).isNotBlank()) {
                val decryptedString = RsaCmsCipher.decryptCms(record.cms, privateKey)
                val aesContent = AesCipher.encryptAes(aesKey, decryptedString)
                val newRecord = VpimUtils.copyRecord(record).apply {
                    // A zero timestamp is replaced before the id is built, because the id is
                    // derived from sender and createAt.
                    if (createAt == 0L) createAt = System.currentTimeMillis()
                    messageId = VpimUtils.computeRecordId(sender, createAt)
                    cms = aesContent
                }
                try {
                    // The old row is removed by its original id before the copy with the
                    // regenerated id is inserted. A failed delete is only logged; a failed insert
                    // puts the original row back.
                    vpimRecordsDao.deleteById(record.messageId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    vpimRecordsDao.insert(newRecord)
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        vpimRecordsDao.insert(record)
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                    return record
                }
                // The dirty flag is set only when the new copy was inserted.
                appSettings.isDataDirty = true
                return newRecord
            }
        }
        return record
    }

    private fun groupRecords(
        records: List<MessageEntity>
    ) {
        // Each pass takes its own number. If two emissions arrive close together, the first pass
        // holds 1 and the second holds 2. When the first finishes, grouping is already 2, so its
        // result is dropped.
        val current = ++grouping
        doAsync {
                val currentUserEmail = VpimUtils.getMyCNMnemonic()
                val encryptedRecords = records.map { saveEncryptedRecord(it) }
                val wrappers = mutableListOf<RecordWrapper>()
                val emptyMessageIds = mutableListOf<String>()
                for (r in encryptedRecords) {
                    // Incoming records are grouped under their sender. The user's own records are
                    // grouped under each receiver.
                    if (r.sender != currentUserEmail) {
                        val wrapper = getOrCreateWrapper(wrappers, r.sender)
                        if (wrapper.records.contains(r).not()) wrapper.records.add(r)
                    } else {
                        // The receiver list is comma-separated, and the set drops duplicates. For
                        // "a,b,me" the record is placed in both wrapper a and wrapper b. If the
                        // list is only the user, nothing remains and the record is queued for
                        // deletion.
                        val receivers = r.receiver.split(",").toMutableSet().also {
                            it.remove(currentUserEmail)
                        }
                        if (receivers.isNotEmpty()) {
                            for (rec in receivers) {
                                val wrapper = getOrCreateWrapper(wrappers, rec)
                                if (wrapper.records.contains(r).not()) wrapper.records.add(r)
                            }
                        } else {
                            emptyMessageIds.add(r.messageId)
                        }
                    }
                }
                for (messageId in emptyMessageIds) {
                    try {
                        vpimRecordsDao.deleteById(messageId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (emptyMessageIds.isNotEmpty()) {
                    appSettings.isDataDirty = true
                }
                uiThread {
                    // isEditing is reset each time new groups arrive.
                    if (current == grouping) state.value = state.value?.copy(isEditing = false, records = wrappers)
                }
        }
    }

    /**
     * The contact lookup runs only when a wrapper is first created for a name. If no contact is
     * found, the display name falls back to the raw address.
     */
    private fun getOrCreateWrapper(list: MutableList<RecordWrapper>, name: String): RecordWrapper {
        var wrapper = list.find { it.name == name }
        if (wrapper == null) {
            val contact = contactsDao.findByEmail(name)
            wrapper = RecordWrapper(
                name = name,
                showName = contact?.displayName ?: name
            ).also {
                list.add(it)
            }
        }

        return wrapper
    }

    private fun getCurrentState(): ViewState {
        // Throws if the state is unset, which init prevents.
        return state.value!!
    }

    fun startEditing() {
        state.value = getCurrentState().copy(isEditing = true)
    }

    fun clearSelection() {
        for (record in getCurrentState().records) {
            record.isSelected = false
        }
        state.value = getCurrentState().copy(isEditing = false)
    }

    private fun deselectAll() {
        for (record in getCurrentState().records) {
            record.isSelected = false
        }
        state.value = getCurrentState().copy(hasSelected = false, isSelectAll = false)
    }

    private fun selectAll() {
        for (record in getCurrentState().records) {
            record.isSelected = true
        }
        state.value = getCurrentState().copy(hasSelected = true, isSelectAll = true)
    }

    fun toggleSelectAll() {
        if (getCurrentState().isSelectAll) deselectAll() else selectAll()
    }

    /**
     * jobResult.get blocks the calling thread until every selected wrapper has been processed. An
     * exception in the task is rethrown by get, and then the final state update is skipped.
     */
    fun deleteSelected() {
        state.value = getCurrentState().copy(isDeleting = true)
        val jobResult = doAsyncResult {
            val myEmail = VpimUtils.getMyCNMnemonic()
            for (node in getCurrentState().records.filter { it.isSelected }) {
                val name = node.name
                for (r in node.records) {
                    VpimUtils.removeContactFromRecord(vpimRecordsDao, r, name, myEmail)
                }
            }
            appSettings.isDataDirty = true
        }
        jobResult.get()
        state.value = getCurrentState().copy(isEditing = false, isDeleting = false)
    }

    /**
     * With 3 wrappers and 2 selected, hasSelected is true and isSelectAll is false. With 0
     * wrappers, both counts are 0, so isSelectAll becomes true.
     */
    fun updateSelectionState() {
        val count = getCurrentState().records.size
        val selectedCount = getCurrentState().records.count { it.isSelected }
        state.value = getCurrentState().copy(
            hasSelected = selectedCount.takeIf { it != 0 } != null,
            isSelectAll = count.takeIf { it == selectedCount } != null
        )
    }

    /**
     * Only the preference is written. ViewState.isRecordEnable keeps the value it was given in
     * init.
     */
    fun setRecordEnable(enable: Boolean) {
        appSettings.isVpimRecordEnabled = enable
    }
}
