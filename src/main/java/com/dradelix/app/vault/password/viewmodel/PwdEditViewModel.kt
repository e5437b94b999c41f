package com.dradelix.app.vault.password.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradelix.app.vault.autofill.apps.fetchLinkedApps
import com.dradelix.app.vault.password.viewmodel.LinkedApps.LinkedAppInfo
import com.dradelix.app.vault.password.viewmodel.LinkedApps.LinkedAppState
import g.a.a_2
import kotlinx.coroutines.launch

class PwdEditViewModel(val context: Context) : ViewModel() {

    val linkedAppState: MutableLiveData<LinkedAppState> = MutableLiveData()

    /**
     * Seeds a state before any fetch, so the !! in currentState() always has a value.
     */
    init {
        linkedAppState.value = LinkedAppState()
    }

    /**
     * Package names joined with commas, the same format doFetchAppLinked takes; an empty list
     * gives "".
     */
    val linkedAppNames: String
        get() = currentState().list.map { it.packageName }.joinToString(",")

    private fun currentState(): LinkedAppState {
        return linkedAppState.value!!
    }

    fun doFetchAppLinked(linkedApps: String) {
        a_2.a("doFetchAppLinked() called with: linkedApps = [$linkedApps]")
        // viewModelScope runs on the main thread, so assigning value directly is allowed. The copy
        // is taken when the fetch finishes, not when it starts.
        viewModelScope.launch {
            val list = fetchLinkedApps(linkedApps, context)
            linkedAppState.value = currentState().copy(list = list)
        }
    }

    /**
     * Rather than editing the list in place, this rebuilds the comma string without the item and
     * fetches the remaining apps again.
     */
    fun removeLinkedApp(item: LinkedAppInfo) {
        val newList = currentState().list
                .filter { it != item }
                .map { it.packageName }
                .joinToString(",")
        a_2.a("removeLinkedApp() called with: item = [$newList]")
        doFetchAppLinked(newList)
    }

}
