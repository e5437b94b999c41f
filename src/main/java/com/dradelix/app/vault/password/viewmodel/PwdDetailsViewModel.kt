/*
 * Loads one vault entry on the IO dispatcher and publishes its fields and OTP string as LiveData
 * view state, with the entry's linked apps resolved into a separate LiveData. Clicks and received
 * OTPs become one-shot events stamped with the current entry id and UUID, and a lookup that finds
 * nothing emits Dismiss. loadEntry must complete successfully before refreshEntry, the click
 * handlers or handleAuthInfo run, because they all read the lateinit entry. handleAuthInfo writes
 * a validated OTP setup back through the database manager and emits OtpSaved once the write
 * completes.
 */
package com.dradelix.app.vault.password.viewmodel

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.db.VpimEntry
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.createPasswordProperties
import com.dradelix.app.global.getLinkedApps
import com.dradelix.app.global.getOtpString
import com.dradelix.app.vault.autofill.helper.fetchLinkedApps
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.otp.AuthInfo
import com.dradelix.otp.OtpAuthMethod
import com.dradelix.otp.OtpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Looks up an entry of the given type; an id that is not a valid UUID is passed on as null.
 */
suspend fun getEntry(
        database: VaultDatabaseManager,
        entryId: String,
        type: Int) = withContext(Dispatchers.IO) {
    database.findEntry(
            type,
            try {
                // Any exception is caught here, not just a malformed-format error, so every bad
                // string reaches findEntry as a null id.
                UUID.fromString(entryId)
            } catch (e: Exception) {
                null
            }
    )
}

/**
 * The context is kept so updateViewState can pass it to fetchLinkedApps.
 */
class PwdDetailsViewModel(val context: Context) : ViewModel() {
    // Events.
    sealed class PwdDetailsEvent {
        object Dismiss : PwdDetailsEvent()

        /**
         * The fields are mutable so sendEvent can stamp them after construction. The defaults of
         * -1 and an empty string remain only on events that were never stamped.
         */
        abstract class EntryEvent(var entryId: Int = -1, var uuid: String = "") : PwdDetailsEvent() {
            fun update(entryId: Int, uuidString: String) {
                this.entryId = entryId
                this.uuid = uuidString
            }
        }

        /**
         * These are classes rather than objects, so each click gets its own instance carrying its
         * own id and UUID.
         */
        class CopyClicked : EntryEvent()

        class ShowOtpClicked : EntryEvent()

        class OtpReceived(val otp: String) : EntryEvent()

        object OtpSaved : PwdDetailsEvent()
    }

    data class LinkedAppInfo(val name: String, val icon: Drawable, val packageName: String)
    data class LinkedAppState(
        val list: List<LinkedAppInfo> = emptyList()
    )

    // View state
    data class CardState(
        val title: String = "",
        val username: String = "",
        val password: String = "",
        val url: String = "",
        val notes: String = ""
    )

    data class OtpState(
        val hasOtp: Boolean = false,
        val otpString: String = ""
    )

    data class ViewState(
        val cardState: CardState = CardState(),
        val otpState: OtpState = OtpState()
    )

    // private
    private var entryId = -1
    /**
     * Blocks a second AuthInfo from starting a save while one is still pending. Both the success
     * and error callbacks reset it.
     */
    private var otpHandled = false

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. The scope is cancelled in
     * onCleared.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val events = SingleLiveEvent<PwdDetailsEvent>()

    val viewState = MutableLiveData<ViewState>()

    val linkedAppState = MutableLiveData<LinkedAppState>()

    /**
     * Seeding defaults here keeps the non-null assertions in the require helpers from throwing.
     */
    init {
        viewState.value = ViewState()
        linkedAppState.value = LinkedAppState()
    }

    fun requireViewState() = viewState.value!!
    private fun requireLinkedAppState() = linkedAppState.value!!
    private fun getCardState() = requireViewState().cardState
    private fun getOtpState() = requireViewState().otpState

    /**
     * Reading this before a load succeeds throws UninitializedPropertyAccessException.
     */
    private lateinit var entry: VpimEntry
    private fun getEntryUuid() = entry.getUUID().toString()

    /**
     * entryId is stored before the coroutine starts and is also handed to getEntry as its type
     * argument.
     */
    fun loadEntry(entryId: Int, uuidString: String) {
        this.entryId = entryId
        viewModelScope.launch {
            val vaultDBManager = VaultDatabaseManager.getInstance()
            val loadedEntry = getEntry(vaultDBManager, uuidString, entryId)
            if (loadedEntry != null) {
                entry = loadedEntry
                updateViewState()
            } else {
                dismiss()
            }
        }
    }

    /**
     * Reloads by the current entry's own UUID. If the entry no longer exists, the screen is
     * dismissed.
     */
    fun refreshEntry() {
        viewModelScope.launch {
            val vaultDBManager = VaultDatabaseManager.getInstance()
            val loadedEntry = getEntry(vaultDBManager, getEntryUuid(), entryId)
            if (loadedEntry != null) {
                entry = loadedEntry
                updateViewState()
            } else {
                dismiss()
            }
        }
    }

    private fun updateViewState() {
        // hasOtp is carried over unchanged; only otpString is refreshed from the entry.
        viewState.value = requireViewState().copy(
            cardState = getCardState().copy(
                title = entry.title,
                username = entry.username,
                password = entry.password,
                url = entry.url,
                notes = entry.notes
            ),
            otpState = getOtpState().copy(
                otpString = entry.getOtpString()
            )
        )
        // A separate launch lets the card appear without waiting for app resolution. A null result
        // becomes an empty list.
        viewModelScope.launch {
            fetchLinkedApps(entry.getLinkedApps(), context).also {
                linkedAppState.value = requireLinkedAppState().copy(list = it.orEmpty())
            }
        }
    }

    private fun dismiss() {
        events.setValue(PwdDetailsEvent.Dismiss)
    }

    fun onCopyClicked() {
        sendEvent(PwdDetailsEvent.CopyClicked())
    }

    fun onShowOtpClicked() {
        sendEvent(PwdDetailsEvent.ShowOtpClicked())
    }

    fun onOtpReceived(otp: String) {
        sendEvent(PwdDetailsEvent.OtpReceived(otp))
    }

    /**
     * The event is stamped immediately before posting, so it carries the values current at click
     * time.
     */
    private fun sendEvent(event: PwdDetailsEvent.EntryEvent) {
        event.update(entryId, getEntryUuid())
        events.value = event
    }

    fun handleAuthInfo(authInfo: AuthInfo) {
        val authMethod = authInfo.otpInfo
        // generateOtp acts as a validity check. If it throws, nothing is saved and otpHandled
        // stays false, so a later AuthInfo can still be tried.
        if (authMethod is OtpAuthMethod && !otpHandled) {
            try {
                authMethod.generateOtp()
            } catch (e: OtpException) {
                e.printStackTrace()
                return
            }
            otpHandled = true
            // Store the received OTP in the entry and save it.
            val entryData = entry.createPasswordProperties()
            // Replaces any existing OTP value in the property map before the update.
            entryData["OTP"] = authInfo.toOtpString()
            VaultDatabaseManager.getInstance().updateEntryWithCallback(entry, entryData, object : VaultDatabaseManager.ResultCallback {
                override fun onComplete() {
                    events.value = PwdDetailsEvent.OtpSaved
                    otpHandled = false
                }

                override fun onError(errorCode: Int) {
                    otpHandled = false
                }

            })
        }
    }

    /**
     * Cancelling stops pending loads, but the database callback is not tied to this scope.
     */
    override fun onCleared() {
        viewModelScope.cancel()
    }
}
