package com.dradelix.app.vpim

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * State of the whisper tab: the short code skin and expire time from settings, and whether the
 * add-contact and accessibility guides are due.
 */
class VpimViewModelV3(
    private val context: Context,
    private val appSettings: SettingsPrefs,
    private val contactsDao: ContactDao,
    val caApi: CaServiceApi
) : ViewModel() {

    data class UiState(
        val skinType: Int = 0,
        val expireMinutes: Long = 0L,
        val showAddContactGuide: Boolean = false,
        val showAccessibilityGuide: Boolean = false
    )

    val state = MutableLiveData<UiState>()

    init {
        state.value = UiState()
    }

    /**
     * Reads the settings at once; the add-contact guide is due when no contact other than myself
     * is stored, which needs the database and is posted from a background thread.
     */
    fun refresh() {
        val current = state.value ?: UiState()
        state.value = current.copy(
            skinType = appSettings.shortCodeSkin,
            expireMinutes = appSettings.vpimExpireTime,
            showAccessibilityGuide = !VpimUtils.isAccessibilityServiceEnabled(context)
        )
        Schedulers.io().scheduleDirect {
            val me = VpimUtils.getMyCNMnemonic()
            val hasOthers = contactsDao.getAll().any { it.email != me }
            AndroidSchedulers.mainThread().scheduleDirect { state.value = (state.value ?: UiState()).copy(showAddContactGuide = !hasOthers) }
        }
    }

    /**
     * Minutes after sending that a message expires; 0 means never.
     */
    fun setExpireTime(minutes: Long) {
        appSettings.vpimExpireTime = minutes
        state.value = (state.value ?: UiState()).copy(expireMinutes = minutes)
    }
}
