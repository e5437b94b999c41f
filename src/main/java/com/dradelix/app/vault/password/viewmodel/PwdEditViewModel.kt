/*
 * Holds the apps linked to a password entry being edited and exposes them as LiveData. The list is
 * always rebuilt by passing a comma-separated package string to fetchLinkedApps, both on load and
 * after a removal, and linkedAppNames turns the current list back into such a string.
 */
package com.dradelix.app.vault.password.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.vault.autofill.helper.fetchLinkedApps
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.LinkedAppInfo
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.LinkedAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

class PwdEditViewModel(val context: Context) : ViewModel() {

    /**
     * The Main dispatcher keeps LiveData writes on the main thread, and the scope is cancelled in
     * onCleared.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val linkedAppState: MutableLiveData<LinkedAppState> = MutableLiveData()

    init {
        // Seeding a value here lets currentState use !! without a null check.
        linkedAppState.value = LinkedAppState()
    }

    val linkedAppNames: String
        get() = currentState().list.map { it.packageName }.joinToString(",")

    private fun currentState(): LinkedAppState {
        return linkedAppState.value!!
    }

    fun doFetchAppLinked(linkedApps: String) {
        Timber.d("doFetchAppLinked() called with: linkedApps = [$linkedApps]")
        viewModelScope.launch {
            val list = fetchLinkedApps(linkedApps, context)
            // A null fetch result is stored as an empty list, and overlapping fetches each
            // overwrite the state as they finish.
            linkedAppState.value = currentState().copy(list = list.orEmpty())
        }
    }

    fun removeLinkedApp(item: LinkedAppInfo) {
        // Every entry equal to item is dropped before the refetch.
        val newList = currentState().list
                .filter { it != item }
                .map { it.packageName }
                .joinToString(",")
        Timber.d("removeLinkedApp() called with: item = [$newList]")
        doFetchAppLinked(newList)
    }

    override fun onCleared() {
        viewModelScope.cancel()
    }
}
