/*
 * Holds UI state as one immutable ViewState in LiveData, replacing it by copy on each update.
 * One-shot ViewEvents are sent through a SingleLiveEvent. The remaining methods delegate to
 * settings, the message DAO and the recent-data store.
 */
package com.dradelix.app.vpim

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.app.vpim.store.VpimRecentStore

class VpimViewModel(
    private val context: Context,
    private val appSettings: SettingsPrefs,
    private val contactsDao: ContactDao,
    private val vpimRecordsDao: MessageDao,
    private val achievementsDao: AchievementDao,
    val vpimRecentDataStore: VpimRecentStore,
    val caServiceApi: CaServiceApi
) : ViewModel() {

    /**
     * The defaults give an idle, empty state; shortCodeSkin stays 0 here because no updater in
     * this class sets it.
     */
    data class ViewState(
        val isNetworkConnecting: Boolean = false,
        val contentText: String = "",
        val shortCodeSkin: Int = 0,
        val selectedContacts: List<ContactEntity> = emptyList()
    )

    val viewState = MutableLiveData<ViewState>()
    
    /**
     * Dialog and selector requests are sent here, separately from viewState.
     */
    val events = SingleLiveEvent<ViewEvent>()

    sealed class ViewEvent {
        object ShowContactSelector : ViewEvent()
        object ShowSuccess : ViewEvent()
        object ShowError : ViewEvent()
        object DismissDialog : ViewEvent()
    }

    /**
     * Seeding a value matters because the copy-based updaters leave viewState null while its value
     * is null.
     */
    init {
        viewState.value = ViewState()
    }

    fun updateContacts(contacts: List<ContactEntity>) {
        // MutableLiveData value is read and set on the caller's thread, and setting it must happen
        // on the main thread.
        val currentState = viewState.value
        viewState.value = currentState?.copy(selectedContacts = contacts)
    }

    fun setNetworkConnecting(connecting: Boolean) {
        val currentState = viewState.value
        viewState.value = currentState?.copy(isNetworkConnecting = connecting)
    }

    fun getShortCodeSkin(): Int {
        return appSettings.shortCodeSkin
    }

    fun saveVpimRecord(vpimRecordEntity: MessageEntity) {
        VpimUtils.saveRecord(vpimRecordsDao, vpimRecordEntity, appSettings)
    }

    fun updateContentText(text: String) {
        val currentState = viewState.value
        viewState.value = currentState?.copy(contentText = text)
    }

    fun cacheContacts(contacts: String) {
        vpimRecentDataStore.recentContacts = contacts
    }

    fun cacheContentText(text: String) {
        vpimRecentDataStore.recentCipherText = text
    }

    fun getExpireTime(): Long {
        return appSettings.vpimExpireTime
    }

    /**
     * Sync is reported as enabled exactly when the settings mark the local time as valid.
     */
    fun isSyncEnabled(): Boolean {
        return appSettings.isLocalTimeValid
    }

    /**
     * This reports the store's alerted flag, and clearRecentData only sets that flag; neither
     * touches the cached contacts or cipher text.
     */
    fun hasRecentData(): Boolean {
        return vpimRecentDataStore.hasAlertedCms()
    }

    fun clearRecentData() {
        vpimRecentDataStore.markCmsAlerted()
    }

    fun showContactSelector() {
        // As with viewState, setValue here must run on the main thread.
        events.setValue(ViewEvent.ShowContactSelector)
    }

    fun showSuccess() {
        events.setValue(ViewEvent.ShowSuccess)
    }

    fun showError() {
        events.setValue(ViewEvent.ShowError)
    }

    fun dismissDialog() {
        events.setValue(ViewEvent.DismissDialog)
    }
}
