/*
 * Keeps one ViewState holding the latest contact and group lists from the two DAOs' observable
 * queries. Both queries are observed forever from init, and the observers are removed in
 * onCleared, so the subscriptions last exactly as long as the ViewModel. Each emission replaces
 * only its own list through copy and leaves the other list intact.
 */
package com.dradelix.app.vault.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity

class ContactsViewModel(
    val contactsDao: ContactDao,
    val groupsDao: GroupDao
) : ViewModel() {

    data class ViewState(
        val contacts: List<ContactEntity> = emptyList(),
        val groups: List<GroupEntity> = emptyList()
    )

    val viewState = MutableLiveData<ViewState>()

    private val contacts: LiveData<List<ContactEntity>> = contactsDao.observeAll()
    private val groups: LiveData<List<GroupEntity>> = groupsDao.observeAll()

    private val contactsObserver = Observer<List<ContactEntity>> { value ->
        updateContacts(value!!)
    }

    private val groupsObserver = Observer<List<GroupEntity>> { value ->
        updateGroups(value!!)
    }

    init {
        // Seeded before the observers attach, because the update methods copy the current state.
        // If the value were still null, their safe-call copy would yield null and the emitted list
        // would be lost.
        viewState.value = ViewState()

        contacts.observeForever(contactsObserver)
        groups.observeForever(groupsObserver)
    }

    override fun onCleared() {
        contacts.removeObserver(contactsObserver)
        groups.removeObserver(groupsObserver)
        super.onCleared()
    }

    private fun updateContacts(contacts: List<ContactEntity>) {
        viewState.value = viewState.value?.copy(
            contacts = contacts
        )
    }

    private fun updateGroups(groups: List<GroupEntity>) {
        viewState.value = viewState.value?.copy(
            groups = groups
        )
    }
}
