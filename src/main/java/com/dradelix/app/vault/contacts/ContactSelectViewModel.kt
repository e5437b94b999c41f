/*
 * Loads all stored contacts and marks which ones are preselected, exposing them through state for
 * the selection screen. search runs the DAO query on a background thread but waits for it, then
 * stores the marked list with isInitState set. finishSearch and setSearching adjust the flags as
 * the user interacts.
 */
package com.dradelix.app.vault.contacts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import org.jetbrains.anko.doAsyncResult

class ContactSelectViewModel(private val contactsDao: ContactDao) : ViewModel() {

    /**
     * selected is mutable so the adapter can toggle it on the same object that state holds.
     */
    data class ContactSelectData(
        var selected: Boolean,
        var contact: ContactEntity
    )

    data class ViewState(
        val isInitState: Boolean = true,
        val isSearching: Boolean = false,
        val contacts: List<ContactSelectData> = emptyList()
    )

    sealed class ContactSelectEvent {
    }

    val state = MutableLiveData<ViewState>()
    val events = SingleLiveEvent<ContactSelectEvent>()

    init {
        state.value = ViewState()
    }


    fun search(initStr: kotlin.String) {
        // get() blocks until the query returns, and state.value is set afterward, so search must
        // be called on the main thread.
        initStr.doAsyncResult {
            val all = contactsDao.getAll()
            val selectedList = initStr.split(",")

            val result = ArrayList<ContactSelectData>()
            for (entity in all) {
                val isSelected: kotlin.Boolean = selectedList.contains(entity.email)
                result.add(ContactSelectData(isSelected, entity))
            }
            result
        }.get()?.let {
            state.value = state.value?.copy(isInitState = true, contacts = it)
        }

    }

    fun finishSearch() {
        state.value = state.value?.copy(isInitState = false, isSearching = false)
    }

    fun  setSearching(isSearching: kotlin.Boolean) {
        state.value = state.value?.copy(isSearching = isSearching)
    }

}
