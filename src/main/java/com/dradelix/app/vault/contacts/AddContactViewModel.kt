/*
 * Holds the add-contact form and runs the import of a contact by email and alias. The screen fills
 * the form through startEditing, then calls save, which reads the current email and alias from
 * state, marks the form as fetching and subscribes to the certificate import. The outcome arrives
 * as a one-off event, and state returns to not fetching. Pending imports are disposed when the
 * ViewModel is cleared.
 */
package com.dradelix.app.vault.contacts

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.ContactCertificateImporter
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import timber.log.Timber
import java.net.HttpURLConnection

class AddContactViewModel(
    private val context: Context,
    private val contactsDao: ContactDao,
    private val caServiceApi: CaServiceApi,
    private val appSettingsPreferencesStore: SettingsPrefs
) : ViewModel() {

    /**
     * Form snapshot; each update below goes through copy, so observers of state receive a new
     * instance rather than a mutated one.
     */
    data class ViewState(
        val editing: kotlin.Boolean = false,
        val fetching: kotlin.Boolean = false,
        val email: String = "",
        val alias: String = ""
    )

    sealed class AddContactEvent {
        object BadRequestEvent : AddContactEvent()
        object InvalidArgumentEvent : AddContactEvent()
        object ErrorEvent : AddContactEvent()
        object SuccessEvent : AddContactEvent()
    }

    val state = MutableLiveData<ViewState>()
    val events = SingleLiveEvent<AddContactEvent>()

    private val imports = CompositeDisposable()

    /**
     * state starts non-null here, so the copy calls below, which do nothing on null, take effect.
     */
    init {
        state.value = ViewState()
    }

    fun startEditing(email: String, alias: String) {
        // Entering edit mode also clears fetching, so a flag left over from an earlier save is
        // dropped.
        state.value = state.value?.copy(editing = true, fetching = false, email = email, alias = alias)
    }

    private fun setFetching(fetching: kotlin.Boolean) {
        state.value = state.value?.copy(fetching = fetching)
    }

    /**
     * postValue hands the event to the main thread, so these can be called from the import
     * callbacks whatever thread they run on.
     */
    fun postError() {
        events.postValue(AddContactEvent.ErrorEvent)
    }

    fun postSuccess() {
        events.postValue(AddContactEvent.SuccessEvent)
    }

    private fun postInvalidArgument() {
        events.postValue(AddContactEvent.InvalidArgumentEvent)
    }

    private fun postBadRequest() {
        events.postValue(AddContactEvent.BadRequestEvent)
    }

    @SuppressLint("CheckResult")
    fun save() {
        setFetching(true)
        // The empty-string fallback applies only if state were null; after init these are whatever
        // startEditing last set.
        val email: String = state.value?.email ?: ""
        val alias: String = state.value?.alias ?: ""

        imports.add(ContactCertificateImporter(context)
            .importContact(contactsDao, caServiceApi, email, alias)
            .subscribe({
                // Marks the stored settings data as changed before success is reported.
                appSettingsPreferencesStore.isDataDirty = true
                postSuccess()
                Timber.e("complete")
                setFetching(false)
            }, { e ->
                e.printStackTrace()
                // HTTP 400 becomes BadRequestEvent and any other HTTP status, for example 500,
                // becomes ErrorEvent; an IllegalArgumentException becomes InvalidArgumentEvent and
                // anything else ErrorEvent.
                if (e is HttpException) {
                    if (e.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        postBadRequest()
                    } else {
                        postError()
                    }
                } else if (e is IllegalArgumentException) {
                    postInvalidArgument()
                } else {
                    postError()
                }
                // Fetching is cleared on success and on every failure path, so the form leaves the
                // fetching state after any outcome.
                setFetching(false)
            }))
    }

    override fun onCleared() {
        // Disposes the running import so its callbacks cannot post events or change state after
        // the ViewModel is gone.
        imports.clear()
        super.onCleared()
    }


}
