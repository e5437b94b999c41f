/*
 * Backs a contact-picker screen. buildItems loads every contact and group from the DAOs and marks
 * as selected the contacts whose emails appear in a comma-separated string. It then flattens
 * headers, groups and contacts into listItems. Selection is kept in two places: the selected flag
 * on shared ContactItem objects, which GroupItem reads and writes through its members, and the
 * ordered selectedContacts list, of which at most six entries are mirrored in displayedContacts.
 * onContactToggled keeps these in step and reports each change as a UiEvent position, and
 * getSelectedIds turns the selection back into an email string.
 */
package com.dradelix.app.vpim

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.R
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.app.vpim.store.VpimRecentStore
import org.jetbrains.anko.doAsyncResult
import java.util.Collections

class VpimSelectContactsViewModel(
    private val context: Context,
    val contactsDao: ContactDao,
    val groupsDao: GroupDao,
    private val vpimRecentDataStore: VpimRecentStore
): ViewModel() {
    /**
     * Holds the init and expand flags; it starts as a default ViewState, so the copy calls below
     * never see null in practice.
     */
    val viewState = MutableLiveData<ViewState>()
    val events = SingleLiveEvent<UiEvent>()
    /**
     * Preview of the selection, capped at six entries; when nothing is selected it holds only the
     * placeholder item.
     */
    val displayedContacts = ArrayList<ContactItem>()
    /**
     * Ordered selection, with newest toggles inserted at index 0; when empty it holds one
     * placeholder whose email is NO_SELECTED_CONTACT_ID.
     */
    val selectedContacts = ArrayList<ContactItem>()
    /**
     * Every contact, sorted by display name; the same ContactItem instances are shared with group
     * members and listItems.
     */
    val allContacts = ArrayList<ContactItem>()
    val groupItems = ArrayList<GroupItem>()
    private var listItems = ArrayList<ListItem>()

    fun getListItems() = listItems

    init {
        viewState.value = ViewState()
    }

    /**
     * Passes false, so isInitState keeps its previous value after the load.
     */
    fun loadContacts(contactsStr: String) {
        buildItems(contactsStr, false)
    }

    /**
     * Same rebuild as loadContacts, but sets isInitState to true afterwards.
     */
    fun reloadContacts(contactsStr: String) {
        buildItems(contactsStr, true)
    }

    fun buildItems(contactsStr: String, isInitState: Boolean) {
        // Builds the list on a background thread and blocks until it is ready
        contactsStr.doAsyncResult {
            val contacts = contactsDao.getAll().mapTo(ArrayList<ContactItem>()) { ContactItem(false, it) }
            if (contactsStr.isNotBlank()) {
                val emails = contactsStr.split(",")
                contacts.forEach {
                    // Emails are compared exactly against the split pieces, so "a@x, b@y" yields "
                    // b@y" with a leading space, which matches no contact.
                    if (emails.contains(it.contact.email)) {
                        it.selected = true
                    }
                }

            }
            val comparator = StringComparator()
            // Ordering uses StringComparator on display names, so selectedContacts and
            // displayedContacts are filled in this same order below.
            Collections.sort(contacts, Comparator<ContactItem> { o1, o2 ->
                comparator.compare(o1.contact.displayName, o2.contact.displayName)
            })
            allContacts.clear()
            allContacts.addAll(contacts)
            groupsDao.getAll().map { groupEntity ->
                val members = ArrayList<ContactItem>()
                // A group with null contacts gets an empty member list. Members reuse the items
                // from contacts, so selecting a group flips the same objects shown in the contact
                // list.
                val emailList = groupEntity.contacts?.split(",")
                if (emailList != null) {
                    contacts.forEach {
                        if (emailList.contains(it.contact.email)) {
                            members.add(it)
                        }
                    }
                }
                GroupItem(groupEntity, members)
            }.also {
                Collections.sort(it, Comparator<GroupItem> { o1, o2 ->
                    comparator.compare(o1.group.name, o2.group.name)
                })
                groupItems.clear()
                groupItems.addAll(it)
            }

            displayedContacts.clear()
            selectedContacts.clear()
            contacts.forEach { c ->
                if (c.selected) {
                    selectedContacts.add(c)
                    // Keeps only the first six selected contacts, in sorted order, for the
                    // preview.
                    if(displayedContacts.size < 6) { displayedContacts.add(c) }
                }
            }
            // Nothing matched, so a placeholder item fills both lists and the preview is never
            // empty.
            if (selectedContacts.size == 0) {
                val contact = ContactEntity(
                    NO_SELECTED_CONTACT_ID,
                    context.getString(R.string.vpim_no_contact_selected),
                    ""
                )
                ContactItem(false, contact).also {
                    selectedContacts.add(it)
                    displayedContacts.add(it)
                }
            }
            val items = ArrayList<ListItem>()
            // Row order is two action headers, then a group header and groups (only if any exist),
            // then a contacts header and all contacts.
            items.add(HeaderItem("添加联系人", HEADER_ADD_CONTACT))
            items.add(HeaderItem("创建群组", HEADER_ADD_GROUP))
            if (groupItems.size > 0) {
                items.add(HeaderItem("群组", HEADER_GROUP))
                items.addAll(groupItems)
            }
            items.add(HeaderItem("联系人", HEADER_NORMAL))
            items.addAll(allContacts)
            items
        }.get()?.let {
            listItems = it
            if (isInitState) {
                viewState.value = viewState.value?.copy(isInitState = true)
            } else {
                // copy() with no changes still assigns a new value, which makes LiveData notify
                // observers after the reload.
                viewState.value = viewState.value?.copy()
            }
        }
    }

    fun setExpandMembers(showExpandMembers: Boolean) {
        viewState.value = viewState.value?.copy(showExpandMembers = showExpandMembers)
        events.value = UiEvent.ExpandChanged(showExpandMembers)
    }

    /**
     * Unlike setExpandMembers, this emits ExpandChanged only when the members view is currently
     * expanded.
     */
    fun collapseMembers() {
        viewState.value?.run {
            if (showExpandMembers) {
                viewState.value = viewState.value?.copy(showExpandMembers = false)
                events.value = UiEvent.ExpandChanged(false)
            }
        }
    }

    /**
     * Counts over allContacts, so the placeholder is never included.
     */
    fun countSelected() = allContacts.filter { it.selected }.size

    /**
     * Builds a string such as ",a@x,b@y" and then strips the first comma to give "a@x,b@y". The
     * placeholder is skipped, so an empty selection returns "".
     */
    fun getSelectedIds(): String {
        var ids = ""
        for (contact in selectedContacts) {
            if (contact.contact.email == NO_SELECTED_CONTACT_ID) {
                continue
            }
            ids += ","
            ids += contact.contact.email
        }
        if (ids.isNotBlank()) {
            ids = ids.substring(1)
        }
        return ids
    }

    /**
     * Treats data.selected as the state after the toggle: true means add to the selection, false
     * means remove from it.
     */
    fun onContactToggled(data: ContactItem) {
        // Toggling the placeholder off is ignored.
        if (!data.selected && data.contact.email == NO_SELECTED_CONTACT_ID) { return }
        viewState.value = viewState.value?.copy(isInitState = false)
        // The first real selection replaces the placeholder in place, so a single ItemChanged(0)
        // is sent instead of a remove followed by an insert.
        if(data.selected && selectedContacts.size == 1 && selectedContacts[0].contact.email == NO_SELECTED_CONTACT_ID) {
            selectedContacts.removeAt(0)
            selectedContacts.add(data)
            if (displayedContacts.size == 1) {
                displayedContacts.removeAt(0)
                displayedContacts.add(data)
            }
            events.value = UiEvent.ItemChanged(0)
            return
        }
        // In expanded mode the preview is rebuilt from the first six selected entries. The event
        // index refers to the position in selectedContacts.
        if(viewState.value?.showExpandMembers == true) {
            if (data.selected) {
                if (!selectedContacts.contains(data)) {
                    selectedContacts.add(0, data)
                    displayedContacts.clear()
                    for (item in selectedContacts) {
                        displayedContacts.add(item)
                        if (displayedContacts.size >= 6) {
                            break
                        }
                    }
                    events.value = UiEvent.ItemInserted(0)
                }
            } else {
                if (selectedContacts.contains(data)) {
                    // The index is taken before removal so that ItemRemoved points at the row that
                    // disappears.
                    val index = selectedContacts.indexOf(data)
                    selectedContacts.remove(data)
                    displayedContacts.clear()
                    for (item in selectedContacts) {
                        displayedContacts.add(item)
                        if (displayedContacts.size >= 6) {
                            break
                        }
                    }
                    events.value = UiEvent.ItemRemoved(index)
                }
            }
        }
        else {//not expand members
            if(data.selected) {
                if(!selectedContacts.contains(data)) {
                    selectedContacts.add(0, data)
                    // When the preview is full, slot 5 is dropped first, so the new contact can go
                    // to the front and the preview stays at six rows.
                    if (displayedContacts.size < 6) {
                        displayedContacts.add(0, data)
                        events.value = UiEvent.ItemInserted(0)
                    } else {
                        displayedContacts.removeAt(5);
                        events.value = UiEvent.ItemRemoved(5);
                        displayedContacts.add(0, data);
                        events.value = UiEvent.ItemInserted(0);
                    }
                }
            }
            else {
                if (selectedContacts.contains(data)) {
                    selectedContacts.remove(data)
                    if (displayedContacts.size < 6) {
                        val index = displayedContacts.indexOf(data)
                        displayedContacts.remove(data)
                        events.value = UiEvent.ItemRemoved(index)
                    } else {
                        if (displayedContacts.contains(data)) {
                            val index = displayedContacts.indexOf(data)
                            displayedContacts.remove(data)
                            events.value = UiEvent.ItemRemoved(index)
                            // Backfills the freed slot with the sixth remaining selected contact.
                            // For example, with 7 selected and one shown contact removed,
                            // selectedContacts[5] is appended at position 5.
                            if (selectedContacts.size >= 6) {
                                displayedContacts.add(selectedContacts[5])
                                events.value = UiEvent.ItemInserted(5)
                            }
                        }
                    }
                }
            }
        }
        // After the last real contact is deselected, the placeholder is restored so the preview is
        // never empty.
        if (!data.selected && selectedContacts.size == 0) {
            val contact = ContactEntity(
                NO_SELECTED_CONTACT_ID,
                context.getString(R.string.vpim_no_contact_selected),
                ""
            )
            ContactItem(false, contact).also {
                selectedContacts.add(it)
                displayedContacts.add(it)
                events.value = UiEvent.ItemInserted(0)
            }
        }
    }

    data class ViewState(
        val isInitState: Boolean = false,
        val showExpandMembers: Boolean = false
    )

    sealed class UiEvent{
        class ItemInserted(val index: Int): UiEvent()
        class ItemRemoved(val index: Int): UiEvent()
        class ItemChanged(val index: Int): UiEvent()
        class ExpandChanged(val expanded: Boolean): UiEvent()
    }

    /**
     * Common row model for listItems. unselectedCount reports how many contacts a row still leaves
     * unselected.
     */
    interface ListItem {
        val type: Int
        val name: String
        var selected: Boolean
        val unselectedCount: Int
    }

    /**
     * Header rows can never be selected; the setter discards its value.
     */
    class HeaderItem(override val name: String, override val type: Int): ListItem {
        override var selected: Boolean
            get() = false
            set(value) { }
        override val unselectedCount: Int
            get() = 0
    }

    class ContactItem(override var selected: Boolean, val contact: ContactEntity): ListItem {
        override val type: Int
            get() = ITEM_CONTACT
        override val name: String
            get() = contact.displayName
        /**
         * This is constant 1 whatever the contact's selected state.
         */
        override val unselectedCount: Int
            get() = 1
    }

    class GroupItem(val group: GroupEntity, val contacts: List<ContactItem>) : ListItem {
        override val type: Int
            get() = ITEM_GROUP
        override val name: String
            get() = group.name
        /**
         * A group reads as selected only when every member is selected, so a group with no members
         * reads as selected. Setting the flag writes it through to each member.
         */
        override var selected: Boolean
            get() {
                var result = true
                for (contact in contacts) {
                    if (contact.selected.not()) {
                        result = false
                    }
                }
                return result
            }
            set(value) {
                contacts.forEach {
                    it.selected = value
                }
            }
        override val unselectedCount: Int
            get() {
                var result = 0
                for (contact in contacts) {
                    if (contact.selected.not()) {
                        result++
                    }
                }
                return result
            }
    }

    companion object {

        /**
         * Email value used to tell the placeholder item apart from real contacts.
         */
        const val NO_SELECTED_CONTACT_ID = "VPIMNoContactSelected"

        const val HEADER_ADD_CONTACT= 3
        const val HEADER_ADD_GROUP = 4
        const val HEADER_GROUP = 2
        const val HEADER_NORMAL = 2

        const val ITEM_CONTACT = 0
        const val ITEM_GROUP = 1
    }
}
