/*
 * Backs a screen that creates or edits a contact group. loadGroupContacts reads every contact,
 * marks as selected those whose email appears in the group's stored comma-separated list or in the
 * passed string, sorts them and publishes them in viewState. Two lists track the selection:
 * selectedContacts holds every selected entry and previewContacts holds up to six. When nothing is
 * selected, a sentinel entry stands in both lists. onContactToggled keeps both lists in step and
 * emits position events for a list view, while saveGroupContacts writes on an IO thread and
 * reports Saved or ContactExists through events.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.R
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsyncResult
import java.util.Collections

class GroupEditViewModel(private val context: Context, private val contactsDao: ContactDao,
                         private val groupsDao: GroupDao,
                         private val appSettingsPreferencesStore: SettingsPrefs
) : ViewModel() {

  companion object {}

  sealed class ViewEvent {
    object Saved : ViewEvent()
    object ClearSelection : ViewEvent()
    class ItemChanged(val position:Int):ViewEvent()
    class ItemInserted(val position:Int):ViewEvent()
    class ItemRemoved(val position:Int):ViewEvent()
    object ResetUi:ViewEvent()
    class SelectionChanged(val checked:Boolean):ViewEvent()
    object ContactExists : ViewEvent()
  }

  data class ViewState(val isCreate: Boolean = true, val isInitState: Boolean = true,
                       val groupName: String = "",
                       val showExpandMembers: Boolean = false,
                       val contacts: List<ContactSelectData> = listOf()
  )

  val viewState = MutableLiveData<ViewState>()
  val events = SingleLiveEvent<GroupEditViewModel.ViewEvent>()

  /**
   * selected is flipped in place by the toggle flow, and as a data class its equality covers both
   * fields, so contains, indexOf and remove below match by value rather than identity.
   */
  data class ContactSelectData(var selected: Boolean, val contact: ContactEntity)

  val previewContacts = ArrayList<ContactSelectData>()
  val selectedContacts = ArrayList<ContactSelectData>()

  init {
    viewState.value = ViewState()
  }

  fun loadGroupContacts(name: String, contactsStr: String) {
    // doAsyncResult runs the block on a background executor, but get() blocks the calling thread
    // until the sorted list is ready.
    val contacts = name.doAsyncResult {
      val allContacts = contactsDao.getAll().mapTo(ArrayList<ContactSelectData>()) { ContactSelectData(false, it) }

      if (name.isNotBlank()) {
        val gp = groupsDao.findByName(name)
        // Matching is exact string equality per entry, so "a@x,b@y" selects the contacts whose
        // email is exactly a@x or b@y.
        gp?.contacts?.split(",")?.let { mails ->
          allContacts.forEach {
            if (mails.contains(it.contact.email)) it.selected = true
          }
        }
      }
      // The passed string can only add to the selection made from the stored group; it never
      // clears a mark.
      if ( contactsStr.isNotBlank() ) {
        contactsStr.split(",").let { mails ->
          allContacts.forEach {
            if (mails.contains(it.contact.email)) it.selected = true
          }
        }
      }

      // sort by alias, falling back to the email when no alias is set
      val comparator = StringComparator()
      Collections.sort(allContacts, Comparator<ContactSelectData> { first, second ->
        comparator.compare(
          if (first.contact.alias.isNullOrBlank()) first.contact.email else first.contact.alias,
          if (second.contact.alias.isNullOrBlank()) second.contact.email else second.contact.alias)
      })
      allContacts
    }.get()
    contacts?.let {
      previewContacts.clear()
      selectedContacts.clear()

      // Selected entries keep the sorted order, and only the first six reach the preview: with
      // eight selected, selectedContacts holds 8 and previewContacts 6.
      contacts.filter { it.selected }.forEach {
        selectedContacts.add(it)
        if (previewContacts.size < 6) {
          previewContacts.add(it)
        }
      }
      // The sentinel is identified by its email field and is not part of viewState.contacts, so
      // getSelectedCount never counts it.
      if (selectedContacts.size == 0) {
        //add empty placeholder
        val placeholder = ContactSelectData(false, ContactEntity("VPIMNoContactSelected",
          context.getString(R.string.vpim_no_contact_selected), ""))
        selectedContacts.add(placeholder)
        previewContacts.add(placeholder)
      }
      // A blank name means no existing group, so the screen is in create mode.
      viewState.value = viewState.value?.copy(isCreate = name.isBlank(), groupName = name,
        contacts = contacts)
    }
  }

  fun onContactToggled(data: ContactSelectData) {
    // ResetUi is sent on every call, including the ones that return early below.
    events.setValue(ViewEvent.ResetUi)
    // The sentinel is built unselected, so tapping it is ignored here.
    if (!data.selected && data.contact.email == "VPIMNoContactSelected")
      return

    viewState.value= viewState.value?.copy(isInitState = false)

    var position:Int
    // When only the sentinel is listed, the new contact takes its slot, and a single
    // ItemChanged(0) replaces a remove and insert pair.
    if(data.selected && selectedContacts.size == 1
        && selectedContacts[0].contact.email == "VPIMNoContactSelected"){
      //replace the placeholder with the selected contact
      selectedContacts.removeAt(0)
      selectedContacts.add(data)
      if(previewContacts.size == 1) {
        previewContacts.removeAt(0)
        previewContacts.add(data)
      }
      events.setValue(ViewEvent.ItemChanged(0))
      return
    }
    // In expanded mode the event positions refer to selectedContacts, and the preview is rebuilt
    // from its first six entries each time.
    if (viewState.value?.showExpandMembers == true) {
      if (data.selected) {
        // add to selected contacts if it's not there
        if(!selectedContacts.contains(data)) {
          selectedContacts.add(0, data)

          //rebuild preview list
          previewContacts.clear()
          for (contact in selectedContacts) {
            previewContacts.add(contact)
            if (previewContacts.size >= 6)
              break
          }
          events.setValue(ViewEvent.ItemInserted(0))
        }
      } else {
        // remove selected contact
        if(selectedContacts.contains(data)) {
          // The index is taken before removal because it is the position reported in ItemRemoved.
          val removed_at = selectedContacts.indexOf(data)
          selectedContacts.remove(data)
          //rebuild preview list
          previewContacts.clear()
          for (contact in selectedContacts) {
            previewContacts.add(contact)
            if (previewContacts.size >= 6)
              break
          }
          events.setValue(ViewEvent.ItemRemoved(removed_at))
        }
      }
    } else {
      // In collapsed mode the event positions refer to previewContacts, which is updated in place.
      if (data.selected) {
        // add to selected contacts if not there
        if(!selectedContacts.contains(data)) {
          selectedContacts.add(0, data)
          //check if preview contacts are max out
          if (previewContacts.size < 6) {
            previewContacts.add(0, data)
            events.setValue(ViewEvent.ItemInserted(0))
          }else {
            //drop last contact of preview and insert new item
            previewContacts.removeAt(5)
            events.setValue(ViewEvent.ItemRemoved(5))

            previewContacts.add(0, data)
            events.setValue(ViewEvent.ItemInserted(0))
          }
        }
      } else {
        //remove it from selected list
        if(selectedContacts.contains(data)){
          selectedContacts.remove(data)
          if (previewContacts.size < 6) {
            //we have space to shuffle, find out where the item is removed.
            position = previewContacts.indexOf(data)
            previewContacts.remove(data)
            events.setValue(ViewEvent.ItemRemoved(position))
          }else{
            //no space to shuffle, just remove it from preview otherwise
            if(previewContacts.contains(data)) {
              position = previewContacts.indexOf(data)
              previewContacts.remove(data)
              events.setValue(ViewEvent.ItemRemoved(position))

              //check if we have more items in selected list to shuffle
              if(selectedContacts.size >=6 ){
                previewContacts.add(selectedContacts[5])
                events.setValue(ViewEvent.ItemInserted(5))
              }
            }
          }
        }
      }
    }
    // Removing the last real contact brings the sentinel back, reported as an insert at 0.
    if (!data.selected && selectedContacts.size == 0 ) {
      //add empty placeholder
      val placeholder = ContactSelectData(false, ContactEntity("VPIMNoContactSelected",
        context.getString(R.string.vpim_no_contact_selected), ""))
      selectedContacts.add(placeholder)
      previewContacts.add(placeholder)
      events.setValue(ViewEvent.ItemInserted(0))
    }
  }

  /**
   * Only isInitState changes here; showExpandMembers is left as it is.
   */
  fun hideExpandedMembers() {
    viewState.value= viewState.value?.copy(isInitState = false)
  }

  fun setExpandMembers(expand: Boolean) {
    events.setValue(ViewEvent.ResetUi)
    viewState.value = viewState.value?.copy(showExpandMembers = expand)
    events.setValue(ViewEvent.SelectionChanged(expand))

  }
  fun collapseMembers() {
    events.setValue(ViewEvent.ResetUi)
    // SelectionChanged(false) is sent only when the list was expanded, while ResetUi is always
    // sent.
    if(viewState.value?.showExpandMembers != true)
      return
    viewState.value = viewState.value?.copy(showExpandMembers = false)
    events.setValue(ViewEvent.SelectionChanged(false))
  }

  /**
   * Counts the marks in viewState.contacts, and returns 0 before any load.
   */
  fun getSelectedCount(): Int {
    var selected = 0
    viewState.value?.contacts?.forEach {
      if (it.selected)
        selected += 1
    }
    return selected
  }

  fun saveGroupContacts(name: String, contacts: String){
    Schedulers.io().scheduleDirect {
      // In create mode an existing group with the same name stops the save with ContactExists, and
      // nothing is written.
      if (viewState.value?.isCreate == true) {
        // save, if group name exists, not allow
        groupsDao.findByName(name)?.let {
          events.postValue(ViewEvent.ContactExists)
          return@scheduleDirect
        }
        groupsDao.insert(GroupEntity(name, contacts))
        appSettingsPreferencesStore.isDataDirty = true
        EventTracker.trackGroupCounts()
        events.postValue(ViewEvent.Saved)
      } else {
        // renaming onto another existing group name is not allowed
        if (name != viewState.value?.groupName) {
          groupsDao.findByName(name)?.let {
            events.postValue(ViewEvent.ContactExists)
            return@scheduleDirect
          }
        }
        //clear old group name
        viewState.value?.groupName.let {
          if (!it.isNullOrBlank()) {
            groupsDao.deleteByName(it)
          }
        }

        groupsDao.insert(GroupEntity(name, contacts))
        appSettingsPreferencesStore.isDataDirty = true
        // postValue is used from the IO thread, and the stored name is updated so a later save
        // compares against the new one.
        viewState.postValue(viewState.value?.copy(groupName = name))
        events.postValue(ViewEvent.Saved)
      }
    }
  }

}
