/*
 * Keeps the screen's ViewState in LiveData and sends navigation and dialog requests through a
 * separate events stream. Each setter replaces the whole state with a copy that changes one field.
 * Recent contacts, cipher text and the alert flag are stored through VpimRecentStore. Message
 * records are saved through VpimUtils together with the settings. The CaServiceApi is exposed for
 * callers that make network requests.
 */
package com.dradelix.app.vpim.precursor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.app.vpim.store.VpimRecentStore

class PrecursorViewModel(
    private val context: Context,
    private val appSettings: SettingsPrefs,
    private val contactsDao: ContactDao,
    private val vpimRecordsDao: MessageDao,
    private val achievementsDao: AchievementDao,
    private val vpimRecentDataStore: VpimRecentStore,
    private val caServiceApi: CaServiceApi
) : ViewModel() {
    /**
     * Every setter below reads this value and copies it. If it were null, value?.copy would also
     * be null and the state would stay null.
     */
    val state = MutableLiveData<ViewState>()
    /**
     * Kept apart from state so that navigation requests are not part of the data that is redrawn.
     */
    val events = SingleLiveEvent<Event>()

    val dataStore: VpimRecentStore
        get() = vpimRecentDataStore

    /**
     * Seeds a default ViewState so the copy-based setters have a value to copy from the first
     * call.
     */
    init {
        state.value =
            ViewState()
    }

    data class ViewState(
        val isNetworkConnecting: Boolean = false,
        val contentText: String = "",
        val shortCodeSkin: Int = 0,
        val selectedContacts: List<ContactEntity> = emptyList()
    )

    sealed class Event {
        object ShowTutorial : Event()
        object NavigateToCa : Event()
        object ShowCmsAlert : Event()
        object OpenWechat : Event()
    }

    /**
     * Reads appSettings at call time, so the state only shows a changed skin after this is called
     * again.
     */
    fun refreshShortCodeSkin() {
        val value = state.value
        state.value =
            value?.copy(shortCodeSkin = appSettings.shortCodeSkin)
    }

    /**
     * All setters assign with .value, which LiveData allows only on the main thread.
     */
    fun setSelectedContacts(contacts: List<ContactEntity>){
        val value = state.value
        state.value =
            value?.copy(selectedContacts = contacts)
    }

    fun setContentText(text: String){
        val value = state.value
        state.value =
            value?.copy(contentText = text)
    }

    /**
     * Read straight from settings, so it can differ from state.shortCodeSkin until
     * refreshShortCodeSkin runs.
     */
    val shortCodeSkin: Int
        get() = appSettings.shortCodeSkin

    fun saveRecentContacts(contacts: String) {
        vpimRecentDataStore.recentContacts = contacts
    }

    /**
     * With VpimRecentStoreImpl, this also records the current time as the cipher text's saved
     * time.
     */
    fun saveRecentCipherText(text: String) {
        vpimRecentDataStore.recentCipherText = text
    }

    fun hasAlertedCms() = vpimRecentDataStore.hasAlertedCms()

    fun markCmsAlerted() = vpimRecentDataStore.markCmsAlerted()

    fun setNetworkConnecting(connecting: Boolean) {
        val value = state.value
        state.value = value?.copy(isNetworkConnecting = connecting)
    }

    fun onWechatClicked() {
        events.value = Event.OpenWechat
    }

    fun onCmsAlertClicked() {
        events.value = Event.ShowCmsAlert
    }

    fun onCaNavigate() {
        events.value = Event.NavigateToCa
    }

    fun onTutorialClicked() {
        events.value = Event.ShowTutorial
    }

    fun saveRecord(vpimRecordEntity: MessageEntity) {
        VpimUtils.saveRecord(vpimRecordsDao, vpimRecordEntity, appSettings)
    }

    fun getCaApi(): CaServiceApi {
        return caServiceApi
    }
}
