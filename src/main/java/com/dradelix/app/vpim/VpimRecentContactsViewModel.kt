package com.dradelix.app.vpim

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.store.VpimRecentStore
import io.reactivex.schedulers.Schedulers

/**
 * The recipients last chosen for a message: the comma list kept in the recent store, resolved to
 * the stored contacts (names no longer stored are dropped).
 */
class VpimRecentContactsViewModel(
    private val appSettings: SettingsPrefs,
    private val contactsDao: ContactDao,
    private val vpimRecentDataStore: VpimRecentStore,
    val caServiceApi: CaServiceApi
) : ViewModel() {

    val recentContacts = MutableLiveData<List<ContactEntity>>()

    fun loadRecentContacts() {
        val names = vpimRecentDataStore.recentContacts.split(",").filter { it.isNotBlank() }
        Schedulers.io().scheduleDirect {
            recentContacts.postValue(names.mapNotNull { contactsDao.findByEmail(it) })
        }
    }

    fun saveRecentContacts(contacts: List<ContactEntity>) {
        vpimRecentDataStore.recentContacts = VpimUtils.joinWithComma(contacts.map { it.email })
        recentContacts.value = contacts
    }
}
