/*
 * Backs the settings screen with one ViewState that is replaced by a copy on each change. The
 * backup fields and the destroyed-mnemonic flag come from SettingsPrefs, and the lock time is
 * saved through saveLockTime. The guard, biometric and image flags exist only in the state. Init
 * also turns the keystore AES key into recovery words off the main thread and adds them when they
 * are ready.
 */
package com.dradelix.app.settings

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.saveLockTime
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.util.mnemonic.MnemonicCodec
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingsViewModel(private val context: Context, private val appSettingsPreferencesStore: SettingsPrefs) : ViewModel() {

    data class ViewState(
            val backupEnabled: Boolean = false,
            val isDataDirty: Boolean = false,
            val autoLockLevel: Int = 0,
            val lastBackupTime: Long = 0,
            val isSystemGuard: Boolean = false,
            val lockTime: Int = 5,
            val isRecoverKeyExpand: Boolean = false,
            val characters: List<String> = emptyList(),
            val isWriteImage: Boolean = false,
            val bioAvailable: Boolean = false,
            val bioEnable: Boolean = false,
            val isClearRestoreKey: Boolean = false
    )

    val state: MutableLiveData<ViewState> = MutableLiveData()

    /**
     * Relies on init having set a value before any method runs.
     */
    private val currentState
        get() = state.value!!

    init {
        state.value = ViewState(
                isClearRestoreKey = appSettingsPreferencesStore.isMnemonicDestroyed
        )

        // Encodes the key on an io thread and splits the result on single spaces, so a phrase "a b
        // c" becomes three entries; the list is then delivered on the main thread.
        Observable.create(ObservableOnSubscribe<List<String>> {
            val encodeString = MnemonicCodec.toMnemonic(KeyStoreCrypto.getAesKey(context))
            val characters = encodeString.split(" ")
            it.onNext(characters)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->
                    state.postValue(currentState.copy(characters = it))
                }, {
                    // The word list stays empty when the key cannot be read or encoded.
                })
    }

    /**
     * Reloads only the three backup fields; every other field keeps its current value.
     */
    fun refresh() {
        state.value = currentState.copy(
                backupEnabled = appSettingsPreferencesStore.isBackupEnabled,
                isDataDirty = appSettingsPreferencesStore.isDataDirty,
                lastBackupTime = appSettingsPreferencesStore.lastBackupSuccessTime
        )
    }

    fun setBackupEnabled(value: Boolean) {
        EventTracker.trackUsingBackup(if (value) 1 else -1)
        appSettingsPreferencesStore.isBackupEnabled = value
        appSettingsPreferencesStore.isDataDirty = value
        // Clears the last success time in both prefs and state; after enabling, the state shows
        // backupEnabled and isDataDirty as true and lastBackupTime as 0.
        appSettingsPreferencesStore.lastBackupSuccessTime = 0
        state.value = currentState.copy(
                backupEnabled = value,
                isDataDirty = value,
                lastBackupTime = 0
        )
    }

    fun setLockTime(lockTimeSeconds: Int) {
        // Saves before updating, so the state stays unchanged if saving throws.
        saveLockTime(context, lockTimeSeconds)
        state.value = currentState.copy(
                lockTime = lockTimeSeconds
        )
    }

    /**
     * This setter and the next three change only the state, so a new ViewModel starts them at
     * false.
     */
    fun setSystemGuard(value: Boolean) {
        state.value = currentState.copy(
                isSystemGuard = value
        )
    }

    fun setWriteImage(value: Boolean) {
        state.value = currentState.copy(
                isWriteImage = value
        )
    }

    fun setBioAvailable(value: Boolean) {
        state.value = currentState.copy(
                bioAvailable = value
        )
    }

    fun setBioEnable(value: Boolean) {
        state.value = currentState.copy(
                bioEnable = value
        )
    }

    fun toggleRecoverKeyExpand() {
        state.value = currentState.copy(
                isRecoverKeyExpand = !currentState.isRecoverKeyExpand
        )
    }

    fun clearRestoreKey() {
        // Init reads this flag, and no code here sets it back to false, so a new ViewModel starts
        // with isClearRestoreKey true.
        appSettingsPreferencesStore.isMnemonicDestroyed = true
        state.value = currentState.copy(isClearRestoreKey = true)
    }
}
