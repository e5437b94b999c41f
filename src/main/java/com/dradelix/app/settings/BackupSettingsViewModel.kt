/*
 * Keeps the backup switch on the screen in step with the stored preference. refresh reads the
 * saved flag into the state. setBackupEnabled writes the preferences first and then copies the
 * same value into the state.
 */
package com.dradelix.app.settings

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.EventTracker
import com.dradelix.app.settings.data.SettingsPrefs

class BackupSettingsViewModel(private val context: Context, private val appSettingsPreferencesStore: SettingsPrefs) : ViewModel() {

    val state: MutableLiveData<ViewState> = MutableLiveData()

    /**
     * Non-null only because init assigns a ViewState before any method can run.
     */
    private val currentState
        get() = state.value!!

    init {
        state.value = ViewState()
    }

    fun refresh() {
        state.value = currentState.copy(
                backupEnabled = appSettingsPreferencesStore.isBackupEnabled
        )
    }

    fun setBackupEnabled(value: Boolean) {
        EventTracker.trackUsingBackup(if (value) 1 else -1)
        appSettingsPreferencesStore.isBackupEnabled = value
        // The dirty flag takes the switch's value, so enabling marks the data dirty and disabling
        // clears it.
        appSettingsPreferencesStore.isDataDirty = value
        state.value = currentState.copy(
                backupEnabled = value
        )
    }

    data class ViewState(
            val backupEnabled: Boolean = false
    )
}
