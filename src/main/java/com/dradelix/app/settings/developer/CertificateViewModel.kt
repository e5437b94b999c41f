/*
 * Gets candidate IDs from a certificate authority service, lets the user step through them, and
 * has the chosen ID signed into a certificate that is stored in the vault. loadIdProposals fills a
 * local queue of IDs and moves the next one into the view state. requestCertificate then builds a
 * CSR for the selected ID from the key pair in the first vault entry and sends it. A 200 reply
 * hands the certificate to installCertificate, which checks it and writes it back to that same
 * entry. Results reach the UI only through viewState and the one-shot events.
 */
package com.dradelix.app.settings.developer

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.getAppId
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaCertResponseBody
import com.dradelix.app.vpim.api.CaVpimIdProposalResponseBody
import com.dradelix.util.mnemonic.MnemonicCodec
import com.dradelix.util.crypto.RsaCmsCipher
import com.google.gson.GsonBuilder
import logging.report.ErrorReporter
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

/**
 * Keeps the loaded key pair and the queue of unused IDs between calls, so a selection must come
 * from loadIdProposals before requestCertificate can go ahead.
 */
class CertificateViewModel(
        private val context: Context,
        private val caServiceApi: CaServiceApi,
        private val appSettingsPreferencesStore: SettingsPrefs
) : ViewModel() {

    /**
     * Each outcome of a request or install is reported as exactly one of these events, emitted
     * with setValue from the Retrofit callbacks or the vault callback.
     */
    sealed class CertEvent {
        object Completed : CertEvent()
        object CaLimitReached : CertEvent()
        object CaRequestRejected : CertEvent()
        object NetworkError : CertEvent()
        object NoPrivateKey : CertEvent()
        object KeyMismatch : CertEvent()
        object ServerError : CertEvent()
    }

    /**
     * selectedId is the ID shown and later certified; isNetworkBlocking is true while a call to
     * the CA service is in flight.
     */
    data class ViewState(val selectedId: String = "", val isNetworkBlocking: Boolean = false)

    /**
     * Read once from the certificate PEM in the first vault entry and reused on later requests.
     */
    private var publicKey: PublicKey? = null

    private var privateKey: PrivateKey? = null

    val viewState = MutableLiveData<ViewState>()

    /**
     * One-shot channel, so an outcome is delivered once and not replayed.
     */
    val events = SingleLiveEvent<CertEvent>()

    /**
     * FIFO of proposed IDs not yet shown; the head is removed each time it becomes the selection.
     */
    private val pendingIds = mutableListOf<String>()

    /**
     * Seeds a non-null state, because every later update copies viewState.value and a null value
     * would leave it null.
     */
    init {
        viewState.value = ViewState()
    }

    /**
     * Serves the next cached ID without a network call; a new batch is fetched only when the queue
     * is empty.
     */
    fun loadIdProposals() {
        if (pendingIds.size > 0) {
            val nextId = pendingIds[0]
            pendingIds.removeAt(0)
            val newState = viewState.value?.copy(selectedId = nextId)
            viewState.value = newState
            return
        }

        val locale = Locale.getDefault()
        // Maps the device locale to the service's language code: zh with CN gives zh_CN, zh with
        // any other country gives zh_TW, and every other language, English included, gives en_US.
        val lang = when (locale.language) {
            "zh" -> {
                when (locale.country) {
                    "CN" -> {
                        "zh_CN"
                    }
                    else -> {
                        "zh_TW"
                    }
                }
            }
            "en" -> {
                "en_US"
            }
            else -> {
                "en_US"
            }
        }

        val appId = getAppId(context)

        // Marks the view as blocked until a callback clears the flag again in every branch.
        val newState = viewState.value?.copy(isNetworkBlocking = true)
        viewState.value = newState
        caServiceApi.proposeVpimId(lang, appId, object : Callback<CaVpimIdProposalResponseBody> {
            override fun onFailure(call: Call<CaVpimIdProposalResponseBody>, t: Throwable) {
                events.setValue(CertEvent.NetworkError)
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }

            override fun onResponse(
                call: Call<CaVpimIdProposalResponseBody>,
                response: Response<CaVpimIdProposalResponseBody>
            ) {
                when(response.code()) {
                    200 -> {
                        // A 200 with no body or no list changes nothing and emits no event; an
                        // empty list adds nothing, so no ID is selected.
                        val resultList = response.body()?.data?.resultList
                        if (resultList != null) {
                            pendingIds.addAll(resultList)
                            if (pendingIds.size > 0) {
                                val nextId = pendingIds[0]
                                pendingIds.removeAt(0)
                                viewState.value = viewState.value?.copy(selectedId = nextId)
                            }
                        }

                    }
                    400 -> {
                        // runCatching turns an unreadable or non-JSON error body into null, so the
                        // toast then shows null for the code and message.
                        val errBody = runCatching { GsonBuilder().create().fromJson(response.errorBody()?.string(), CaVpimIdProposalResponseBody::class.java) }.getOrNull()
                        Toast.makeText(context, "Bad Request, ${errBody?.code} : ${errBody?.message}", Toast.LENGTH_SHORT).show()
                        events.setValue(CertEvent.ServerError)
                    }
                    else -> {
                        events.setValue(CertEvent.ServerError)
                    }
                }
                // Runs after every status branch, so the block is always lifted once a response
                // arrives.
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }
        })
    }

    fun requestCertificate() {
        val selectedId = viewState.value?.selectedId
        // A blank or missing selection stops here, before any key loading or network work.
        if (selectedId.isNullOrBlank()) {
            events.setValue(CertEvent.NoPrivateKey)
            return
        }

        val selectedCn = viewState.value?.selectedId.orEmpty()

        // Loads the key pair from the first vault entry only once: its notes hold the certificate
        // PEM for the public key, and its password holds the Base64 private key.
        if (publicKey == null || privateKey == null) {
            val db = VaultDatabaseManager.getInstance()
            if (db.vpimEntries.size <= 0) {
                Toast.makeText(context, "No private key", Toast.LENGTH_SHORT).show()
                return
            }

            val entry = VaultDatabaseManager.getInstance().vpimEntries[0]
            val certString = entry.notes
            // With blank notes the public key stays null, and the check below then stops the
            // request.
            if (certString.isNotBlank()) {
                val certificateFactory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                val cert = certificateFactory.generateCertificate(certString.byteInputStream()) as X509Certificate
                publicKey = cert.publicKey
            }

            val entry2 = VaultDatabaseManager.getInstance().vpimEntries[0]
            privateKey = RsaCmsCipher.privateKeyFromBytes(Base64.decode(entry2.password))
        }

        if (publicKey == null || privateKey == null) {
            Toast.makeText(context, "No private key", Toast.LENGTH_SHORT).show()
            return;
        }

        // The CSR subject is the selected ID, signed with the stored private key.
        val pemPkcs10Req = RsaCmsCipher.createCsr(selectedCn, publicKey!!, privateKey!!)
        val appId = getAppId(context)
        // The result of this conversion of the selected ID is sent alongside it as cnName.
        val cnName = MnemonicCodec.wordsFromIndices(selectedCn)

        viewState.value = viewState.value?.copy(isNetworkBlocking = true)
        caServiceApi.requestAppCert(appId, selectedCn, cnName, pemPkcs10Req, object : Callback<CaCertResponseBody> {
            override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                events.setValue(CertEvent.NetworkError)
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }

            override fun onResponse(
                call: Call<CaCertResponseBody>,
                response: Response<CaCertResponseBody>
            ) {
                when(response.code()) {
                    400 -> {
                        val errBody = runCatching { GsonBuilder().create().fromJson(response.errorBody()?.string(), CaCertResponseBody::class.java) }.getOrNull()
                        // Error code 2001 maps to CaLimitReached, 2002 to CaRequestRejected, and
                        // any other code, including an unreadable body, to ServerError.
                        when(errBody?.code) {
                            2001 -> {
                                events.setValue(CertEvent.CaLimitReached)
                            }
                            2002 -> {
                                events.setValue(CertEvent.CaRequestRejected)
                            }
                            else -> {
                                events.setValue(CertEvent.ServerError)
                            }
                        }
                    }
                    200 -> {
                        // A missing certificate becomes an empty string, which installCertificate
                        // ignores, so no event is emitted in that case.
                        val cert = response.body()?.data?.crt ?: ""
                        ErrorReporter.log("Sign Cert: ${cert}")
                        installCertificate(cert)
                    }
                    else -> {
                        events.setValue(CertEvent.ServerError)
                    }
                }
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }
        })
    }

    /**
     * Does nothing for a blank certificate or when no private key is loaded.
     */
    private fun installCertificate(signedCert: String) {
        if (signedCert.isNotBlank() && privateKey != null) {
            val certificateFactory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
            val cert = certificateFactory.generateCertificate(signedCert.byteInputStream()) as X509Certificate
            // The id is everything after the first '=' of the subject name
            val vpimId = cert.subjectDN.name.substring(cert.subjectDN.name.indexOf("=") + 1)
            // The certificate is installed only if it is for the ID still selected and its public
            // key pairs with the stored private key; otherwise KeyMismatch is emitted.
            if (viewState.value?.selectedId == vpimId && RsaCmsCipher.checkKeyPair(cert.publicKey, privateKey!!)) {
                // The fields hold the ID, the private key re-encoded to Base64 and the signed PEM,
                // and they overwrite the same first entry that the keys were read from.
                val map = VaultDatabaseManager.getInstance().buildVpimFields(vpimId, String(Base64.encode(privateKey!!.encoded)), signedCert)
                val entry = VaultDatabaseManager.getInstance().vpimEntries[0]
                VaultDatabaseManager.getInstance().updateEntryWithCallback(entry, map, object : VaultDatabaseManager.ResultCallback {
                    override fun onComplete() {
                        // Flags the settings as changed before reporting success.
                        appSettingsPreferencesStore.isDataDirty = true
                        events.setValue(CertEvent.Completed)
                    }

                    override fun onError(errorCode: Int) {
                        events.setValue(CertEvent.KeyMismatch)
                    }
                })
            } else {
                events.setValue(CertEvent.KeyMismatch)
            }
        }
    }
}
