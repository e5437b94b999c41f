/*
 * Holds the OTP password search state as LiveData and filters the vault's password entries against
 * the keyword on a background thread. enterSearchMode and exitSearchMode reset the keyword and
 * results, search stores a keyword and then filters, and refresh reruns the filter with the stored
 * keyword. A generation counter discards background results made stale by a later filter or mode
 * change.
 */
package com.dradelix.app.vault.password.otp

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.AppUtils
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.db.EntryV4
import com.dradelix.db.VpimEntry
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PasswordSearchViewModel : ViewModel() {

    data class ViewState (
            val inSearchMode: Boolean = false,
            val searchKeyword: String = "",
            val searchResultData: List<VpimEntry> = emptyList()
    )

    val state = MutableLiveData<ViewState>()
    /**
     * The non-null assertion relies on init setting a value before any other call.
     */
    private val currentState: ViewState
        get() {
            return state.value!!
        }
    var keyword = ""
    private var filterGeneration = 0

    init {
        state.value = ViewState()
    }

    fun enterSearchMode() {
        filterGeneration++
        state.value = currentState.copy(inSearchMode = true, searchKeyword = "", searchResultData = emptyList())
    }

    fun exitSearchMode() {
        filterGeneration++
        state.value = currentState.copy(inSearchMode = false, searchKeyword = "", searchResultData = emptyList())
    }

    fun search(keyword: String) {
        state.value = currentState.copy(searchKeyword = keyword)
        applyFilter()
    }

    fun refresh() {
        applyFilter()
    }

    private fun applyFilter() {
        val keyword = state.value?.searchKeyword ?: ""
        // Each call takes a new generation; a blank keyword clears the results at once and still
        // bumps the counter, so any pending background result is dropped.
        val generation = ++filterGeneration
        if (keyword.isBlank()) {
            state.value = state.value?.copy(searchResultData = emptyList())
        } else {
            // Filtering runs off the main thread, so the result is delivered back on the main thread,
            // and only if no newer filter or mode change has happened since.
            doAsync {
                val list = ArrayList<VpimEntry>()
                val vaultManager = VaultDatabaseManager.getInstance()

                vaultManager.passwordEntries.forEach { entry ->
                    if (matchesEntry(entry as EntryV4, keyword)) {
                        list.add(entry)
                    }
                }

                // When nothing matches, the list holds only a placeholder titled with the keyword,
                // so the adapter shows the add-password row.
                if (list.isEmpty()) {
                    list.add(OtpSelectPasswordAdapter.createAddEntry(keyword))
                }
                uiThread {
                    if (generation == filterGeneration) {
                        state.value = currentState.copy(searchResultData = list)
                    }
                }
            }
        }
    }

    /**
     * An entry matches if AppUtils.matchesTitle accepts its title, or if AppUtils.matchesField
     * accepts its url, username or notes.
     */
    private fun matchesEntry(entry: EntryV4?, keyword: String): Boolean {
        if (entry == null) return false
        return AppUtils.matchesTitle(entry.title, keyword)
                || AppUtils.matchesField(entry.url, keyword)
                || AppUtils.matchesField(entry.username, keyword)
                || AppUtils.matchesField(entry.notes, keyword)
    }
}
