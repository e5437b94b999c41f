/*
 * Takes a user from choosing a proposed identifier to holding a CA-signed certificate and its
 * private key in the vault. fetchIdProposal puts an identifier into state.selectedId, either from
 * a local buffer or from the CA service. signCertificate builds a CSR for that identifier and
 * sends it. A 200 reply leads to verifyCaCertChain, which checks the returned chain against a
 * bundled root certificate, and then to saveCertificate. isNetworkBlocking is set before each
 * network step and cleared when a step ends. Outcomes go out through events.
 */
package com.dradelix.app.vpim

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.R
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.global.getAppId
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaCertResponseBody
import com.dradelix.app.vpim.api.CaVpimIdProposalResponseBody
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import timber.log.Timber
import com.google.gson.GsonBuilder
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayInputStream
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class CaCertViewModel(
    private val context: Context,
    private val caServiceApi: CaServiceApi,
    private val contactsDao: ContactDao,
    private val appSettingsPreferencesStore: SettingsPrefs
): ViewModel(){

    /**
     * selectedId is the identifier signCertificate requests a certificate for, and
     * isNetworkBlocking is true while a request sequence is in progress.
     */
    data class ViewState(
        val selectedId: String = "",
        val isNetworkBlocking: Boolean = false
    )

    /**
     * Each object is a one-time outcome posted to events for the UI to react to.
     */
    sealed class UiEvent {
        object ServerFailure: UiEvent()
        object KeyMismatch : UiEvent()
        object MissingCertificate : UiEvent()
        object NetworkFailure : UiEvent()
        object CertificateIssued : UiEvent()
        object CertificateRejected : UiEvent()
        object VaultSaved : UiEvent()
    }

    val state = MutableLiveData<ViewState>()
    val events = SingleLiveEvent<UiEvent>()

    /**
     * Holds proposed identifiers not yet shown, taken from the front so they appear in server
     * order.
     */
    private val idList = mutableListOf<String>()
    /**
     * Generated lazily in signCertificate and kept across calls, so a retry reuses the same pair;
     * saveCertificate checks the private key against the issued certificate.
     */
    private var publicKey: PublicKey? = null
    private var privateKey: PrivateKey? = null
    /**
     * PEM text of the last certificate returned with status 200; an empty string means none has
     * been received.
     */
    private var certPem: String = ""

    init {
        state.value = ViewState()
    }

    /**
     * If the server returned [a, b, c], the first call shows a, the next two show b and c with no
     * network call, and the fourth call asks the server again.
     */
    fun fetchIdProposal() {
        if(idList.size > 0) {
            val id = idList[0]
            idList.removeAt(0)
            state.value = state.value?.copy(selectedId = id)

        } else {
            // Language zh with country CN gives zh_CN, zh with any other country (e.g. HK) gives
            // zh_TW, and every other language gives en_US.
            val locale = java.util.Locale.getDefault()
            var proposeLang = "en_US"
            val lan = locale.language
            if (lan == "zh") {
                proposeLang = if (locale.country == "CN") "zh_CN" else "zh_TW"
            }
            val deviceId = getAppId(context)
            state.value = state.value?.copy(isNetworkBlocking = true)
            caServiceApi.proposeVpimId(proposeLang, deviceId, object : Callback<CaVpimIdProposalResponseBody> {
                override fun onFailure(call: Call<CaVpimIdProposalResponseBody>, t: Throwable) {
                    events.value = UiEvent.NetworkFailure
                    state.value = state.value?.copy(isNetworkBlocking = false)
                }

                override fun onResponse(call: Call<CaVpimIdProposalResponseBody>, response: Response<CaVpimIdProposalResponseBody>) {
                    when(response.code()) {
                        200 -> {
                            // If the body or its list is null, or the list is empty, selectedId
                            // stays unchanged and only the blocking flag is cleared below.
                            response.body()?.data?.resultList?.let {
                                idList.addAll(it)
                                //Set a Default Certificate Name
                                if (idList.size > 0) {
                                    val id = idList[0]
                                    idList.removeAt(0)
                                    state.value = state.value?.copy(selectedId = id)
                                }
                            }
                        }
                        400 -> {
                            val gson = GsonBuilder().create()
                            // The error body is parsed with the success type to read code and
                            // message; a missing body parses to null, so the toast then shows null
                            // for both.
                            val responseBody = gson.fromJson(response.errorBody()?.string(), CaVpimIdProposalResponseBody::class.java)
                            val errorMsg = "Bad Request, " + responseBody?.code + " : " + responseBody?.message
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                            events.value = UiEvent.ServerFailure
                        }
                        else -> {
                            events.value = UiEvent.ServerFailure
                        }
                    }
                    // Runs for every response code, so the UI is unblocked once any reply arrives.
                    state.value = state.value?.copy(isNetworkBlocking = false)
                }
            })
        }
    }

    /**
     * Needs a non-blank selectedId, normally set by fetchIdProposal first.
     */
    fun signCertificate() {
        val id = state.value?.selectedId
        if(id.isNullOrBlank()) {
            events.value = UiEvent.MissingCertificate
            return
        }
        if(publicKey == null || privateKey == null) {
            val keyPair = RsaCmsCipher.generateRsaKeyPair()
            publicKey = keyPair.public
            privateKey = keyPair.private
        }
        // The CSR is signed with the held private key for the selected identifier, so the issued
        // certificate must carry the matching public key.
        val csr = RsaCmsCipher.createCsr(id!!, publicKey!!, privateKey!!)
        val deviceId = getAppId(context)
        // Mnemonic words derived from the identifier are sent along with it.
        val words = MnemonicCodec.wordsFromIndices(id)
        state.value = state.value?.copy(isNetworkBlocking = true)
        caServiceApi.requestAppCert(deviceId, id, words, csr, object : Callback<CaCertResponseBody> {
            override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                events.value = UiEvent.NetworkFailure
                state.value = state.value?.copy(isNetworkBlocking = false)
            }

            override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {
                when(response.code()) {
                    200 -> {
                        // A missing crt becomes an empty string, which verifyCaCertChain reports
                        // as ServerFailure; the blocking flag stays set because that next step
                        // clears it.
                        val data = response.body()?.data?.crt ?: ""
                        Timber.d("Sign Cert: $data")
                        certPem = data
                        verifyCaCertChain()
                    }
                    400 -> {
                        val gson = GsonBuilder().create()
                        val responseBody = gson.fromJson(response.errorBody()?.string(), CaCertResponseBody::class.java)
                        // Server codes 2001 and 2002 map to their own events, and any other code
                        // is shown, reported to Sentry and treated as a server failure.
                        when(responseBody?.code) {
                            2001 -> events.value = UiEvent.CertificateIssued
                            2002 -> events.value = UiEvent.CertificateRejected
                            else -> {
                                val errorMsg = "Bad Request, " + responseBody?.code + " : " + responseBody?.message
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                                events.value = UiEvent.ServerFailure
                                Sentry.capture("signCert " + errorMsg)
                            }
                        }
                        state.value = state.value?.copy(isNetworkBlocking = false)
                    }
                    else -> {
                        events.value = UiEvent.ServerFailure
                        state.value = state.value?.copy(isNetworkBlocking = false)
                    }
                }
            }
        })
    }

    /**
     * Builds the chain [issued certificate, certificate fetched from fetchRootCrtAsync] and
     * validates it against the root CA certificate read from assets.
     */
    private fun verifyCaCertChain() {
        caServiceApi.fetchRootCrtAsync(object: Callback<CaCertResponseBody> {
            override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                events.value = UiEvent.NetworkFailure
                state.value = state.value?.copy(isNetworkBlocking = false)
            }

            override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {
                // Fails early if the fetch failed or if either PEM is blank, before any parsing.
                if(response.code() != 200 || certPem.isBlank() || response.body()?.data?.crt.isNullOrBlank()) {
                    events.value = UiEvent.ServerFailure
                } else try {
                    val certFactory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                    val data1 = certPem
                    val x509Cert1 = certFactory.generateCertificate(ByteArrayInputStream(data1.toByteArray())) as X509Certificate
                    val data2 = response.body()?.data?.crt ?: ""
                    val x509Cert2 = certFactory.generateCertificate(ByteArrayInputStream(data2.toByteArray())) as X509Certificate
                    val data3 = context.resources.assets.open("dradelix_root_ca_g1.pem") //Root Ca
                    // use closes the asset stream after the certificate is read.
                    val x509Cert3 = data3.use { certFactory.generateCertificate(it) } as X509Certificate
                    val certChains = mutableListOf<X509Certificate>()
                    certChains.add(x509Cert1)
                    certChains.add(x509Cert2)

                    // The bundled certificate is passed as the anchor and the list is ordered
                    // issued certificate first, then the fetched one.
                    val ret = RsaCmsCipher.validateCertChain(x509Cert3, certChains)
                    if(ret) {
                        saveCertificate()
                        // The return skips clearing the flag because saveCertificate clears it on
                        // its own outcomes.
                        return
                    } else {
                        events.value = UiEvent.ServerFailure
                    }
                } catch (e: CertificateException) {
                    events.value = UiEvent.ServerFailure
                }
                state.value = state.value?.copy(isNetworkBlocking = false)
            }
        })
    }

    private fun saveCertificate() {
        if(certPem.isBlank() || privateKey == null) {
            return
        }
        state.value = state.value?.copy(isNetworkBlocking = true)

        val certFactory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
        val x509Cert = certFactory.generateCertificate(ByteArrayInputStream(certPem.toByteArray())) as X509Certificate
        // The identifier is the text after the first '=' in the subject name, e.g. "CN=123456"
        // gives "123456"; with several attributes the rest of the string is kept, and with no '='
        // indexOf gives -1 so the whole name is used.
        var startIdx = x509Cert.subjectDN.name.indexOf("=")
        val id = x509Cert.subjectDN.name.substring(startIdx + 1)
        // Both checks must pass, so a certificate for another identifier or another key is never
        // stored.
        val selectIdSame = state.value?.selectedId == id
        val keyPairSame =  RsaCmsCipher.checkKeyPair(x509Cert.publicKey, privateKey!!)

        if(!keyPairSame || !selectIdSame) {
            events.value = UiEvent.KeyMismatch
            state.value = state.value?.copy(isNetworkBlocking = false)
            return
        }
        // The private key's encoded bytes are stored as Base64 text beside the certificate PEM.
        val pkStr = Base64.encode(privateKey!!.encoded).toString(Charsets.UTF_8)
        val vpimMap = VaultDatabaseManager.getInstance().buildVpimFields(id, pkStr, certPem)

        //Save a myself contact
        Schedulers.io().scheduleDirect(Runnable {
            // Runs on an IO thread apart from the vault write; a failure here is only printed and
            // never reaches the UI.
            try {
                val words = MnemonicCodec.wordsFromIndices(id)
                val myself = ContactEntity(words, context.resources.getString(R.string.vpim_myself_alias), certPem)
                contactsDao.insert(myself)
            } catch(e: Exception){
                e.printStackTrace()
            }
        })

        // The vault write finishes asynchronously; success marks settings data dirty and posts
        // VaultSaved, and any error code is reported as KeyMismatch.
        VaultDatabaseManager.getInstance().addEntryAsync(vpimMap, object : VaultDatabaseManager.ResultCallback {
            override fun onComplete() {
                appSettingsPreferencesStore.isDataDirty = true
                events.value = UiEvent.VaultSaved
                state.value = state.value?.copy(isNetworkBlocking = false)
            }

            override fun onError(errorCode: Int) {
                events.value = UiEvent.KeyMismatch
                state.value = state.value?.copy(isNetworkBlocking = false)
            }
        })
    }
}
