/*
 * Runs the flow that gets a personal certificate from a CA service and stores it, and also imports
 * a contact. fetchNextPendingId picks an id from an existing vault entry, a local queue or a fresh
 * server proposal. signCertificate makes or reuses an RSA key pair and sends a CSR for that id; a
 * 200 reply chains into verifyCaCertificate and then importCertificate, which saves the key and
 * certificate to the vault and adds a self contact. These steps share viewState, certPem and the
 * key fields, so signCertificate must run before the later steps read them. Outcomes go out once
 * each through errorEvents, and isNetworkBlocking is raised before a call and cleared when the
 * flow ends.
 */
package com.dradelix.app.vpim

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.R
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.getAppId
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.database.VaultDatabaseManager.ResultCallback
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaCertResponseBody
import com.dradelix.app.vpim.api.CaVpimIdProposalResponseBody
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import io.sentry.Sentry
import timber.log.Timber
import com.google.gson.GsonBuilder
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * The constructor arguments are held in private fields for the view model's lifetime. The Context
 * serves toasts, the app id, assets and string resources.
 */
class VpimCertViewModel(
    context: Context,
    caServiceApi: CaServiceApi,
    contactsDao: ContactDao,
    appSettingsPreferencesStore: SettingsPrefs
) : ViewModel() {

    /**
     * startupStep runs from 0 to 3 through advanceStartupStep. selectedId and hasAlreadySigned
     * come from fetchNextPendingId, and contactId and contactAlias come from setContact and are
     * read by startContactSync.
     */
    data class ViewState(
        val startupStep: Int = 0,
        val hasAlreadySigned: Boolean = false,
        val selectedId: String = "",
        val isNetworkBlocking: Boolean = false,
        val contactId: String = "",
        val contactAlias: String = ""
    )

    /**
     * Success results such as ImportSuccess and SyncComplete also travel as these events.
     * CertIssued and DuplicateId map from server codes 2001 and 2002.
     */
    sealed class UiEvent {
        object NetworkError : UiEvent()
        object ServerError : UiEvent()
        object DuplicateId : UiEvent()
        object IllegalInput : UiEvent()
        object GenericError : UiEvent()
        object CertIssued : UiEvent()
        object CertMismatch : UiEvent()
        object EmptyCsr : UiEvent()
        object InvalidContact : UiEvent()
        object ImportSuccess : UiEvent()
        object SyncComplete : UiEvent()
    }

    /**
     * init sets this, so it starts non-null. Every update copies the current state, so fields not
     * named keep their values.
     */
    val viewState = MutableLiveData<ViewState>()
    /**
     * Retrofit callbacks use setValue, while the Rx callbacks in startContactSync use postValue,
     * which may be called from any thread.
     */
    val errorEvents = SingleLiveEvent<UiEvent>()
    /**
     * Queue of ids proposed by the server, filled from the proposal response and always consumed
     * from the front.
     */
    private var pendingIds = ArrayList<String>()
    /**
     * PEM text from a 200 reply to requestAppCert, blank until then. verifyCaCertificate and
     * importCertificate both parse it.
     */
    private var certPem: String = ""
    /**
     * The pair is kept across signCertificate calls, so a retry signs with the same key.
     * importCertificate checks the issued certificate's public key against privateKey.
     */
    private var privateKey: PrivateKey? = null
    private var publicKey: PublicKey? = null
    private val context: Context = context
    private val caServiceApi = caServiceApi
    private val appSettingsStore = appSettingsPreferencesStore
    private val contactsDao = contactsDao

    init {
        viewState.value = ViewState()
    }

    /**
     * Advances the in-memory startup step, up to step 3.
     */
    fun advanceStartupStep() {
        // For example, a call at step 2 moves to 3, and further calls at 3 change nothing.
        val step = viewState.value?.startupStep ?: 0
        if (step < 3) {
            viewState.value = viewState.value?.copy(startupStep = step + 1)
        }
    }

    fun fetchNextPendingId() {
        // When the vault already holds an entry, its title becomes the selected id and
        // hasAlreadySigned is set, with no network call.
        val vpimEntries = VaultDatabaseManager.getInstance().vpimEntries
        if (vpimEntries.size > 0) {
            val hasId = vpimEntries[0].title
            viewState.value =
                viewState.value?.copy(hasAlreadySigned = true, selectedId = hasId)
        } else {
            // A non-empty queue supplies the next id without a network call.
            if (pendingIds.size > 0) {
                val id = pendingIds[0]
                pendingIds.removeAt(0)
                viewState.value = viewState.value?.copy(selectedId = id)
            } else {
                // zh with country CN maps to zh_CN, and every other zh country maps to zh_TW.
                // Every other language maps to en_US.
                val locale = Locale.getDefault()
                val lang = when (locale.language) {
                    "zh" -> if (locale.country == "CN") "zh_CN" else "zh_TW"
                    "en" -> "en_US"
                    else -> "en_US"
                }
                val appId = getAppId(context)

                // The flag is cleared in onFailure or at the end of onResponse, whatever the
                // status code.
                viewState.value = viewState.value?.copy(isNetworkBlocking = true)
                caServiceApi.proposeVpimId(lang, appId, object : Callback<CaVpimIdProposalResponseBody> {
                    override fun onFailure(call: Call<CaVpimIdProposalResponseBody>, t: Throwable) {
                        errorEvents.setValue(UiEvent.NetworkError)
                        viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                    }

                    override fun onResponse(
                        call: Call<CaVpimIdProposalResponseBody>,
                        response: Response<CaVpimIdProposalResponseBody>
                    ) {
                        when (response.code()) {
                            200 -> {
                                val respBody = response.body()
                                val resultList = respBody?.data?.resultList
                                // A null list leaves selectedId unchanged. For a list [a, b, c], a
                                // is selected and [b, c] stay queued for later calls.
                                resultList?.let {
                                    pendingIds.addAll(it)
                                    if (pendingIds.size > 0) {
                                        val id = pendingIds[0]
                                        pendingIds.removeAt(0)
                                        viewState.value = viewState.value?.copy(selectedId = id)
                                    }
                                }
                            }

                            400 -> {
                                // The 400 error body is parsed into the same response type so its
                                // code and message can be shown in a toast.
                                val gson = GsonBuilder().create()
                                val respBody =
                                    gson.fromJson(response.errorBody()?.string(), CaVpimIdProposalResponseBody::class.java)
                                val toastText = StringBuilder("Bad Request, ")
                                    .append(respBody?.code).append(" : ").append(respBody?.message)
                                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
                                errorEvents.setValue(UiEvent.ServerError)
                            }

                            else -> {
                                errorEvents.setValue(UiEvent.ServerError)
                            }
                        }
                        viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                    }
                })
            }
        }
    }

    fun signCertificate() {
        val id = viewState.value?.selectedId
        // A blank or missing id sends EmptyCsr without contacting the server.
        if (id.isNullOrBlank()) {
            errorEvents.setValue(UiEvent.EmptyCsr)
        } else {
            val vpimId = viewState.value?.selectedId ?: ""
            // A new pair is generated only when either key is missing.
            if (publicKey == null || privateKey == null) {
                val keyPair = RsaCmsCipher.generateRsaKeyPair()
                publicKey = keyPair.public
                privateKey = keyPair.private
            }
            val csr = RsaCmsCipher.createCsr(vpimId, publicKey!!, privateKey!!)
            val appId = getAppId(context)
            // The mnemonic comes from the id and is sent along with the CSR. importCertificate
            // derives it the same way as the self contact's key.
            val mnemonic = MnemonicCodec.wordsFromIndices(vpimId)
            viewState.value = viewState.value?.copy(isNetworkBlocking = true)
            caServiceApi.requestAppCert(appId, vpimId, mnemonic, csr, object : Callback<CaCertResponseBody> {
                override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                    errorEvents.setValue(UiEvent.NetworkError)
                    viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                }

                override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {
                    when (response.code()) {
                        // This branch leaves the blocking flag set, because verifyCaCertificate or
                        // importCertificate clears it. A missing crt becomes blank, which
                        // verifyCaCertificate reports as ServerError.
                        200 -> {
                            val respBody = response.body()
                            val crt = respBody?.data?.crt ?: ""
                            Timber.d("Sign Cert: $crt")
                            certPem = crt
                            verifyCaCertificate()
                        }

                        400 -> {
                            val gson = GsonBuilder().create()
                            val respBody =
                                gson.fromJson(response.errorBody()?.string(), CaCertResponseBody::class.java)
                            // Any other server code shows a toast, sends ServerError and reports
                            // the code and message to Sentry.
                            when (respBody?.code) {
                                2001 -> errorEvents.setValue(UiEvent.CertIssued)
                                2002 -> errorEvents.setValue(UiEvent.DuplicateId)
                                else -> {
                                    val toastText = StringBuilder("Bad Request, ")
                                        .append(respBody?.code).append(" : ").append(respBody?.message)
                                    Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
                                    errorEvents.setValue(UiEvent.ServerError)
                                    Sentry.capture("signCert Bad Request, " + respBody?.code + " : " + respBody?.message)
                                }
                            }
                            viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                        }

                        else -> {
                            errorEvents.setValue(UiEvent.ServerError)
                            viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                        }
                    }
                }
            })
        }
    }

    fun markSetupComplete() {
        // Writes the value 1 to vpimStartupVersion in the settings store.
        appSettingsStore.vpimStartupVersion = 1
    }

    fun setContact(contactId: String, contactAlias: String) {
        // A blank contact id also clears the alias, so an alias is never kept without an id.
        val alias = if (contactId.isBlank()) "" else contactAlias
        viewState.value = viewState.value?.copy(contactId = contactId, contactAlias = alias)
    }

    @SuppressLint("CheckResult")
    fun startContactSync() {
        // Both the completion and error callbacks clear this flag.
        viewState.value = viewState.value?.copy(isNetworkBlocking = true)
        val contactId = viewState.value?.contactId ?: ""
        val contactAlias = viewState.value?.contactAlias ?: ""
        ContactCertificateImporter(context).importContact(contactsDao, caServiceApi, contactId, contactAlias).subscribe(
            object : Action {
                override fun run() {
                    // Completion marks the app data as dirty before posting SyncComplete.
                    appSettingsStore.isDataDirty = true
                    errorEvents.postValue(UiEvent.SyncComplete)
                    Timber.d("complete")
                    viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                }
            },
            object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    handleError(t)
                }

                private fun handleError(throwable: Throwable) {
                    throwable.printStackTrace()
                    // HttpException 400 maps to InvalidContact and any other HTTP code to
                    // GenericError. IllegalArgumentException maps to IllegalInput, and anything
                    // else to GenericError.
                    when {
                        throwable is HttpException -> {
                            if (throwable.code() == 400)
                                errorEvents.postValue(UiEvent.InvalidContact)
                            else
                                errorEvents.postValue(UiEvent.GenericError)
                        }

                        throwable is IllegalArgumentException -> errorEvents.postValue(UiEvent.IllegalInput)
                        else -> errorEvents.postValue(UiEvent.GenericError)
                    }
                    viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                }
            }
        )
    }

    private fun verifyCaCertificate() {
        // This is reached only from a 200 reply in signCertificate. The certificate in this
        // response is used as the intermediate of the chain.
        caServiceApi.fetchRootCrtAsync(object : Callback<CaCertResponseBody> {
            override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                errorEvents.setValue(UiEvent.NetworkError)
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }

            override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {
                when (response.code()) {
                    // If either PEM is blank, ServerError is sent without parsing anything.
                    200 -> if (certPem.isBlank() || response.body()?.data?.crt.isNullOrBlank()) {
                        errorEvents.setValue(UiEvent.ServerError)
                    } else try {
                        // The leaf is parsed from certPem and the intermediate from this response,
                        // both with the same factory and provider as the bundled root.
                        val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                        val x509Crt =
                            cf.generateCertificate(ByteArrayInputStream(certPem.toByteArray())) as X509Certificate
                        val respBody = response.body()
                        val crt = respBody?.data?.crt ?: ""
                        val interCrt =
                            cf.generateCertificate(ByteArrayInputStream(crt.toByteArray())) as X509Certificate
                        val assetMgr = context.resources.assets
                        val rootCrt = assetMgr.open("dradelix_root_ca_g1.pem").use { inputStream ->
                            cf.generateCertificate(inputStream) as X509Certificate
                        }
                        // The chain is ordered leaf first, then intermediate, and is validated
                        // against the root bundled in the app's assets. When validation fails,
                        // ServerError is sent and the blocking flag is cleared.
                        val certs = ArrayList<X509Certificate>()
                        certs.add(x509Crt)
                        certs.add(interCrt)
                        val valid = RsaCmsCipher.validateCertChain(rootCrt, certs)
                        // A valid chain returns early and skips the flag reset below, leaving
                        // importCertificate to clear it.
                        if (valid) {
                            importCertificate()
                            return
                        }
                        errorEvents.setValue(UiEvent.ServerError)
                    } catch (e: CertificateException) {
                        errorEvents.setValue(UiEvent.ServerError)
                    }

                    else -> {
                        errorEvents.setValue(UiEvent.ServerError)
                    }
                }
                // Every path except a valid chain reaches this reset.
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }
        })
    }

    private fun importCertificate() {
        // This does nothing unless a certificate PEM and a private key are both present.
        if (certPem.isNotBlank() && privateKey != null) {
            viewState.value = viewState.value?.copy(isNetworkBlocking = true)
            val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
            val x509Cert = cf.generateCertificate(ByteArrayInputStream(certPem.toByteArray())) as X509Certificate
            // The id is whatever follows the first '=' of the subject DN
            val startIdx = x509Cert.subjectDN.name.indexOf("=")
            // For the subject "CN=abc", indexOf gives 2 and the id is "abc". With no '=', indexOf
            // gives -1 and substring(0) keeps the whole name.
            val id = x509Cert.subjectDN.name.substring(startIdx.plus(1))
            val match = viewState.value?.selectedId == id
            val pubKey = x509Cert.publicKey
            // Import goes ahead only when the certificate's public key pairs with privateKey and
            // its id equals the selected id. Otherwise CertMismatch is sent.
            if (RsaCmsCipher.checkKeyPair(pubKey, privateKey!!) && match) {
                // The private key's encoded bytes are Base64-encoded into a string and stored in
                // the vault entry with the id and PEM.
                val pkcs8PrvkEnc = privateKey!!.encoded
                val encodedPkcs8Prvk = org.bouncycastle.util.encoders.Base64.encode(pkcs8PrvkEnc)
                val pkcs8Str = String(encodedPkcs8Prvk, Charsets.UTF_8)
                val vpimEntry = VaultDatabaseManager.getInstance().buildVpimFields(id, pkcs8Str, certPem)
                // The self contact is inserted on the io scheduler separately from the vault add,
                // with no order between the two. An insert failure is only printed and doesn't
                // change the reported outcome.
                Schedulers.io().scheduleDirect(object : Runnable {
                    override fun run() {
                        try {
                            val mnemonic = MnemonicCodec.wordsFromIndices(id)
                            val contact =
                                ContactEntity(mnemonic, context.resources.getString(R.string.vpim_myself_alias), certPem)
                            contactsDao.insert(contact)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                // The vault result decides the final event. Success marks the data dirty and sends
                // ImportSuccess, and any error code sends CertMismatch.
                VaultDatabaseManager.getInstance().addEntryAsync(
                    vpimEntry,
                    object : ResultCallback {
                        override fun onComplete() {
                            appSettingsStore.isDataDirty = true
                            errorEvents.setValue(UiEvent.ImportSuccess)
                            viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                        }

                        override fun onError(e: Int) {
                            errorEvents.setValue(UiEvent.CertMismatch)
                            viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                        }
                    }
                )
            } else {
                errorEvents.setValue(UiEvent.CertMismatch)
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }
        }
    }

}
