/*
 * Holds one observable screen state for a settings view, seeded at construction.
 */
package com.dradelix.app.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SettingsViewModel2 : ViewModel() {

    data class ViewState(
        val searchText: String = "",
        val showCleanButton: Boolean = false,
        val isEditing: Boolean = false
    )

    val state = MutableLiveData<ViewState>()

    init {
        /**
         * Setting a value here lets the first observer get defaults at once: empty search text, no
         * clean button, not editing.
         */
        state.value = ViewState()
    }
}
