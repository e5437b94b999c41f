/*
 * Builds a single ViewState for the contact picker out of three sources: every contact and every
 * group from their DAOs, and the last recent-contacts string from VpimRecentStore. Each DAO update
 * copies the current state and replaces only its own field, so contacts and groups never overwrite
 * each other. searchActive starts false and doneEnabled starts false; enableDone only ever sets
 * doneEnabled to true.
 */
package com.dradelix.app.legacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.app.vpim.store.VpimRecentStore

class LegacyVpimSelectContactViewModel(
        private val contactsDao: ContactDao, private val groupsDao: GroupDao, private val vpimRecentDataStore: VpimRecentStore
) : ViewModel() {

    private val contacts: LiveData<List<ContactEntity>> = contactsDao.observeAll()
    /**
     * The !! throws if the DAO ever emits a null list.
     */
    private val contactsObserver = Observer<List<ContactEntity>> { updateContacts(it!!) }
    private val groups: LiveData<List<GroupEntity>> = groupsDao.observeAll()
    private val groupsObserver = Observer<List<GroupEntity>> { updateGroups(it!!) }
    val viewState = MutableLiveData<ViewState>()
    val searchActive = MutableLiveData<Boolean>()

    val doneEnabled = MutableLiveData<Boolean>()

    init {
        // This must come before the observeForever calls. If a DAO LiveData already holds a value
        // it may be delivered right away, and copying a null state would discard it.
        viewState.value = ViewState()
        searchActive.value = false
        doneEnabled.value = false
        // A ViewModel has no lifecycle owner, so these observers stay attached until onCleared
        // removes them.
        contacts.observeForever(contactsObserver)
        groups.observeForever(groupsObserver)

        val lastSelectedContacts = vpimRecentDataStore.recentContacts
        // A blank stored string leaves recentContacts at its empty default.
        if (lastSelectedContacts.isNotBlank()) {
            viewState.value = viewState.value?.copy(recentContacts = lastSelectedContacts)
        }

    }

    fun enableDone() {
        doneEnabled.value = true
    }

    private fun updateContacts(contacts: List<ContactEntity>) {
        viewState.value = viewState.value?.copy(contacts = contacts)
    }

    private fun updateGroups(groups: List<GroupEntity>) {
        viewState.value = viewState.value?.copy(groups = groups)
    }

    override fun onCleared() {
        // Detaches the forever-observers so the DAO LiveData stops calling into this cleared view
        // model.
        contacts.removeObserver(contactsObserver)
        groups.removeObserver(groupsObserver)
        super.onCleared()
    }


    data class ViewState(
            val recentContacts: String = "",
            val contacts: List<ContactEntity> = emptyList(),
            val groups: List<GroupEntity> = emptyList()
    )
}
