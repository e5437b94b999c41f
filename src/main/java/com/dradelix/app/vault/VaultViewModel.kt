/*
 * Holds the state and one-shot events for a vault screen: backup status read from SettingsPrefs,
 * keyword search over the database's password entries, and multi-select with bulk delete. Each
 * change builds a new ViewState with copy() and assigns it to viewState on the main thread, while
 * events carries actions that fire once, such as opening an entry or showing a message. Search
 * filters entries on an Anko background thread and posts the results back. Deletion runs in a
 * coroutine whose database call moves to Dispatchers.IO, and onCleared cancels that scope.
 * Selection mutates a MutableSet inside OptionState, and copy() passes that same set instance on
 * to every later state.
 */
package com.dradelix.app.vault

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.db.EntryV4
import com.dradelix.db.VpimEntry
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.PasswordListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class VaultViewModel(
    private val context: Context,
    private val appSettingsPreferencesStore: SettingsPrefs
) : ViewModel() {
    val viewState = MutableLiveData<ViewState>()   // 对外暴露的状态
    val events = SingleLiveEvent<VaultEvent>()     // 对外暴露的事件

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other children; onCleared
     * cancels the whole scope.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        // Setting an initial value here is what lets currentViewState use !! without a null check.
        viewState.value = ViewState()
    }

    private fun currentViewState(): ViewState = viewState.value!!
    private fun currentOptionState(): OptionState = currentViewState().optionState
    /**
     * Takes all five backup fields from the preferences at once, so it also picks up isDataDirty
     * written by markDataDirty.
     */
    fun loadSettings() {
        viewState.value = currentViewState().copy(
            backupEnabled = appSettingsPreferencesStore.isBackupEnabled,
            isDataDirty = appSettingsPreferencesStore.isDataDirty,
            lastBackupTime = appSettingsPreferencesStore.lastBackupSuccessTime,
            doingBackup = appSettingsPreferencesStore.isBackingUp,
            backupIdVerified = appSettingsPreferencesStore.isBackupIdVerified
        )
    }

    fun markBackupIdVerified(){
        appSettingsPreferencesStore.isBackupIdVerified = true
        viewState.value = currentViewState().copy(backupIdVerified = true)
    }

    /**
     * Writes only to the preferences, so viewState keeps its old isDataDirty until loadSettings
     * runs again.
     */
    fun markDataDirty() {
        appSettingsPreferencesStore.isDataDirty = true
    }

    fun updateBackupTime(doingBackup: Boolean, lastBackupTime: Long) {
        viewState.value = currentViewState().copy(
            lastBackupTime = lastBackupTime,
            doingBackup = doingBackup
        )
    }

    /**
     * Both entering and leaving search mode clear the keyword and the results, so a new session
     * never shows stale matches.
     */
    fun enterSearchMode() {
        viewState.value = currentViewState().copy(
            inSearchMode = true,
            searchKeyword = "",
            searchResultData = emptyList()
        )
    }

    fun exitSearchMode() {
        viewState.value = currentViewState().copy(
            inSearchMode = false,
            searchKeyword = "",
            searchResultData = emptyList()
        )
    }

    fun search(keyword: String) {
        viewState.value = currentViewState().copy(searchKeyword = keyword)
        performSearch()
    }

    fun refreshSearch() {
        performSearch()
    }

    private fun performSearch() {
        val query = viewState.value?.searchKeyword.orEmpty()
        // A keyword of only spaces, such as "  ", clears the results without reading the database.
        if (query.isBlank()) {
            viewState.value = viewState.value?.copy(
                searchResultData = emptyList()
            )
            return
        }
        doAsync {
            val results = mutableListOf<VpimEntry>()
            VaultDatabaseManager.getInstance().passwordEntries.forEach { entry ->
                if ((entry as EntryV4).matchesKeyword(query)) results += entry
            }
            // No match: offer an entry built from the keyword
            if (results.isEmpty()) {
                results += PasswordListAdapter.createAddPasswordEntry(query)
            }
            // The result is merged on the main thread into the state as read when the search
            // finishes, and only if the keyword is still the one searched for.
            uiThread {
                val current = currentViewState()
                // If the user types "ab" and then "abc", a slow "ab" search that finishes later
                // sees "abc" in the state and drops its results.
                if (current.searchKeyword == query) {
                    viewState.value = current.copy(
                        searchResultData = results
                    )
                }
            }
        }
    }

    /**
     * A null receiver never matches; the title uses matchesTitle and the other three fields use
     * matchesField.
     */
    private fun EntryV4?.matchesKeyword(query: String): Boolean {
        if (this == null) return false
        return AppUtils.matchesTitle(title, query)
                || AppUtils.matchesField(username, query)
                || AppUtils.matchesField(url, query)
                || AppUtils.matchesField(notes, query)
    }

    /**
     * The new empty set replaces any earlier selection; the tapped entry is then added, so the
     * mode starts with one item and rightOptions set to 1.
     */
    fun enterMultiSelectMode(entry: VpimEntry) {
        Timber.d("enterMultiSelectMode() called with: entry = [" + entry.title + "]")
        viewState.value = currentViewState().copy(
            optionState = currentOptionState().copy(
                isMultiSelectMode = true,
                selectedEntries = mutableSetOf()
            )
        )
        events.value = VaultEvent.MultiSelectEntered
        markSelect(entry)
    }

    fun exitMultiSelectMode() {
        // A fresh OptionState clears the mode flag, the selection and rightOptions together.
        viewState.value = currentViewState().copy(
            optionState = OptionState()
        )
        events.value = VaultEvent.MultiSelectExited
    }

    fun reportSelectedCount() {
        val count = currentOptionState().selectedEntries.size
        events.value = VaultEvent.SelectedCountChanged(count)
    }

    fun onDeleteSelectedConfirm() {
        // Runs on the main dispatcher, so the events are set in order: start, message, finish.
        // Multi-select mode is left whether the delete succeeded or failed.
        viewModelScope.launch {
            events.value = VaultEvent.DeleteStarted
            val msg = deleteSelectedEntriesWithResult()
            events.value = VaultEvent.ShowMessage(msg)
            events.value = VaultEvent.DeleteFinished
            exitMultiSelectMode()
        }
    }

    private suspend fun deleteSelectedEntriesWithResult(): String {
        return try {
            deleteAllSelectedEntries()
            context.getString(R.string.delete_success)
        } catch (_: Exception) {
            context.getString(R.string.delete_failure)
        }
    }

    private suspend fun deleteAllSelectedEntries() {
        withContext(Dispatchers.IO) {
            // Passes the set held in the current state at the moment the IO block runs.
            VaultDatabaseManager.getInstance().deleteEntries(currentOptionState().selectedEntries)
            return@withContext
        }
    }

    /**
     * Adds into the existing set in place, so entries that are already selected stay once each.
     * The new ViewState is what notifies observers.
     */
    fun selectAll(allPasswordEntries: List<VpimEntry>) {
        val optionState = currentOptionState()
        optionState.selectedEntries.addAll(allPasswordEntries)
        viewState.value = currentViewState().copy(
            optionState = optionState.copy(rightOptions = 1)
        )
    }

    fun onSelect(entry: VpimEntry) {
        Timber.d("onSelect() called with: entry = [" + entry.title + "]")
        markSelect(entry)
    }

    fun onDeselect(entry: VpimEntry) {
        unmarkSelect(entry)
    }

    private fun markSelect(entry: VpimEntry) {
        Timber.d("markSelect() called with: entry = [" + entry.title + ", uuid= " + entry.hashCode() + "]")
        val optionState = currentOptionState()
        optionState.selectedEntries.add(entry)
        viewState.value = currentViewState().copy(
            optionState = optionState.copy(rightOptions = 1)
        )
    }

    /**
     * rightOptions goes back to 0 only when the last entry is removed. For example, removing A
     * from {A, B} keeps the old value, and then removing B sets 0.
     */
    private fun unmarkSelect(entry: VpimEntry) {
        val optionState = currentOptionState()
        optionState.selectedEntries.remove(entry)
        if (optionState.selectedEntries.isEmpty()) {
            viewState.value = currentViewState().copy(
                optionState = optionState.copy(rightOptions = 0)
            )
        } else {
            // The set has already changed in place, but assigning a new copy is still what makes
            // LiveData notify observers.
            viewState.value = currentViewState().copy(
                optionState = optionState
            )
        }
    }

    fun openEntry(position: Int, uuidString: String) {
        events.value = VaultEvent.EntryOpened(position, uuidString)
    }

    fun showEntryDetail(entry: VpimEntry) {
        events.value = VaultEvent.EntryDetailRequested(entry)
    }

    fun unSelectAll() {
        val optionState = currentOptionState()
        optionState.selectedEntries.clear()
        Timber.d("unSelectAll " + optionState.selectedEntries)
        viewState.value = currentViewState().copy(
            optionState = optionState.copy(rightOptions = 0)
        )
    }

    /**
     * Membership depends on how VpimEntry defines equals and hashCode.
     */
    fun isSelected(entry: VpimEntry): Boolean {
        return currentOptionState().selectedEntries.contains(entry)
    }

    override fun onCleared() {
        viewModelScope.cancel()
    }

    /**
     * Every field is a val with a default, so ViewState() is the blank state set in init.
     */
    data class ViewState(
        val backupEnabled: Boolean = false,
        val isDataDirty: Boolean = false,
        val lastBackupTime: Long = 0L,
        val doingBackup: Boolean = false,
        val inSearchMode: Boolean = false,
        val searchKeyword: String = "",
        val searchResultData: List<VpimEntry> = emptyList(),
        val backupIdVerified: Boolean = false,
        val optionState: OptionState = OptionState()
    )

    /**
     * selectedEntries is a mutable var, and copy() copies only the reference, so old and new
     * OptionState values share one set.
     */
    data class OptionState(
        val isMultiSelectMode: Boolean = false,
        val rightOptions: Int = 0,
        var selectedEntries: MutableSet<VpimEntry> = mutableSetOf()
    ) {
        companion object
    }

    /**
     * Each subclass is one action for the screen, sent through the SingleLiveEvent rather than
     * kept in ViewState.
     */
    sealed class VaultEvent {
        class EntryOpened(val position: Int, val uuidString: String) : VaultEvent()
        class EntryDetailRequested(val entry: VpimEntry) : VaultEvent()
        object MultiSelectEntered : VaultEvent()
        object MultiSelectExited : VaultEvent()
        class SelectedCountChanged(val count: Int) : VaultEvent()
        object DeleteStarted : VaultEvent()
        object DeleteFinished : VaultEvent()
        class ShowMessage(val msg: String) : VaultEvent()
    }
}
