/*
 * Obtains a CA-signed client certificate for a user-entered id and stores it locally.
 * requestCertificate builds an RSA key pair and a CSR, then sends the CSR with the app id and a
 * mnemonic form of the id. On success the returned PEM is kept in certPem, and fetchCaCert
 * downloads the regional CA certificate. It checks the chain from the signed certificate through
 * the regional CA to a root CA bundled in assets, and only then calls importCertificate.
 * importCertificate writes the private key and certificate to the vault and adds a "myself"
 * contact. Outcomes reach the UI as one-shot CertEvents, and viewState.isNetworkBlocking stays
 * true while this chain of calls is running.
 */
package com.dradelix.app.settings.developer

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
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import com.google.gson.GsonBuilder
import java.io.ByteArrayInputStream
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import io.reactivex.schedulers.Schedulers

class DeveloperCaCertViewModel(
    private val context: Context,
    private val caServiceApi: CaServiceApi,
    private val contactsDao: ContactDao,
    private val appSettingsPreferencesStore: SettingsPrefs
) : ViewModel() {

    /**
     * Set to a default ViewState in init, so the later `viewState.value?.copy(...)` calls work on
     * a non-null value and keep any other fields as they are.
     */
    val viewState = MutableLiveData<ViewState>()

    val events = SingleLiveEvent<CertEvent>()

    /**
     * The key pair lives across calls, so a retry after an error reuses the same keys, and
     * importCertificate can later check the returned certificate against privateKey.
     */
    private var publicKey: PublicKey? = null
    private var privateKey: PrivateKey? = null

    private var cnList: List<String> = ArrayList()
    /**
     * Holds the signed certificate PEM from a 200 response, or "" if the body has none;
     * fetchCaCert and importCertificate read it after the asynchronous reply.
     */
    private var certPem = ""


    init {
        viewState.value = ViewState()
    }


    /**
     * Starts the request chain; the next steps run only from Retrofit callbacks, so this method
     * returns before any result is known.
     */
    fun requestCertificate(id: String) {
        if (id.isBlank()) {
            events.value = CertEvent.EmptyIdError
            return
        }

        // A new pair is made only when either key is missing, so repeated requests sign the same
        // public key.
        if (publicKey == null || privateKey == null) {
            val clearanceKeyPair = RsaCmsCipher.generateRsaKeyPair()
            publicKey = clearanceKeyPair.public
            privateKey = clearanceKeyPair.private
        }
        val csrString = RsaCmsCipher.createCsr(id, publicKey, privateKey)

        val appId = getAppId(context)
        // The id is sent twice, as the raw cn and as its word form from MnemonicCodec as cnName.
        val cnString = MnemonicCodec.wordsFromIndices(id)

        // The UI is blocked here; the success branch below leaves it blocked and fetchCaCert
        // clears it.
        viewState.value = viewState.value?.copy(isNetworkBlocking = true)

        caServiceApi.requestAppCert(
            appId = appId,
            cn = id,
            cnName = cnString,
            csr = csrString,
            callback = object : Callback<CaCertResponseBody> {
                override fun onResponse(
                    call: Call<CaCertResponseBody>,
                    response: Response<CaCertResponseBody>
                ) {
                    // 200 continues the chain, 400 is decoded for a server error code, and any
                    // other status ends with UnknownServerError.
                    when (response.code()) {
                        200 -> {
                            certPem = response.body()?.data?.crt ?: ""
                            Timber.d("Sign Cert: $certPem")
                            fetchCaCert()
                        }
                        400 -> {
                            // The error body is parsed as the same response type; if parsing
                            // throws, errorBody is null and the else branch below is taken.
                            val errorBody = runCatching {
                                GsonBuilder().create().fromJson(
                                    response.errorBody()?.string(), CaCertResponseBody::class.java
                                )
                            }.getOrNull()
                            // For example, an error body with code 2002 emits CertificateExists;
                            // codes other than 2001 and 2002 also show a toast with the code and
                            // message.
                            when (errorBody?.code) {
                                2001 -> {
                                    events.value = CertEvent.CsrRejected
                                }
                                2002 -> {
                                    events.value = CertEvent.CertificateExists
                                }
                                else -> {
                                    Toast.makeText(
                                        context,
                                        "Bad Request, ${errorBody?.code} : ${errorBody?.message}",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    events.value =
                                        CertEvent.UnknownServerError
                                }
                            }
                            // Clears the block after any 400 sub-case, because the chain stops
                            // here.
                            viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                        }
                        else -> {
                            events.value =
                                CertEvent.UnknownServerError
                            viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                        }
                    }
                }

                // Covers transport failures where no HTTP response arrived, as opposed to error
                // status codes.
                override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                    events.value =
                        CertEvent.NetworkFailure
                    viewState.value = viewState.value?.copy(isNetworkBlocking = false)
                }
            }
        )
    }


    private fun fetchCaCert() {

        caServiceApi.fetchRootCrtAsync(object : Callback<CaCertResponseBody> {
            override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {

                when (response.code()) {
                    200 -> {
                        // The signed certificate from certPem and the regional CA from this
                        // response are parsed with the same provider that RsaCmsCipher uses.
                        val certFactory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                        val clearanceCert = certFactory.generateCertificate(
                            ByteArrayInputStream(certPem.toByteArray())
                        ) as X509Certificate

                        val regionalCaCrtPem = response.body()?.data?.crt ?: ""

                        val regionalCert = certFactory.generateCertificate(
                            ByteArrayInputStream(regionalCaCrtPem.toByteArray())
                        ) as X509Certificate

                        // `use` closes the asset stream once the root certificate has been read.
                        val rootCert = context.resources.assets.open("dradelix_root_ca_g1.pem").use {
                            certFactory.generateCertificate(it)
                        } as X509Certificate

                        // The list holds the signed certificate first and the regional CA second,
                        // for validateCertChain to check up to rootCert.
                        val intermediateCerts = ArrayList<X509Certificate>()
                        intermediateCerts.add(clearanceCert)
                        intermediateCerts.add(regionalCert)

                        // Import only when the signed certificate chains up to the bundled root CA
                        if (RsaCmsCipher.validateCertChain(rootCert, intermediateCerts)) {
                            importCertificate()
                        } else {
                            events.value = CertEvent.UnknownServerError
                        }

                    }
                    else -> {
                        events.value = CertEvent.UnknownServerError
                    }
                }

                // Runs after both branches of the 200/else choice. The vault write started by
                // importCertificate finishes asynchronously, so ImportSucceeded can arrive after
                // the block is lifted.
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }

            override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {

                events.value = CertEvent.NetworkFailure
                viewState.value = viewState.value?.copy(isNetworkBlocking = false)
            }

        })
    }


    /**
     * Does nothing, and emits no event, when certPem is blank or no private key is held.
     */
    @Throws(CertificateException::class)
    private fun importCertificate() {
        if (certPem.isNotBlank() && privateKey != null) {
            val certFactory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
            val certificate = certFactory.generateCertificate(
                ByteArrayInputStream(certPem.toByteArray())
            ) as X509Certificate

            // CN value is everything after the first '=' of the subject name
            val cn = certificate.subjectDN.name
                .substring(certificate.subjectDN.name.indexOf("=", 0, false) + 1)
            // Stops the import if the server's certificate is not for the public key generated
            // here; that case emits KeyMismatch.
            if (RsaCmsCipher.checkKeyPair(certificate.publicKey, privateKey)) {
                // The private key's encoded bytes are stored as Base64 text in the vault fields,
                // next to the CN and the PEM.
                val prvString = String(Base64.encode(privateKey!!.encoded))
                val clearanceMap =
                    VaultDatabaseManager.getInstance().buildVpimFields(cn, prvString, certPem)
                // The contact insert runs on the RxJava io scheduler, off the main thread. An
                // exception is only printed and does not change the event sent to the UI.
                Schedulers.io().scheduleDirect(Runnable {
                    try {
                        val generatedCnName = MnemonicCodec.wordsFromIndices(cn)
                        val contactEntity =
                            ContactEntity(
                                generatedCnName,
                                context.resources.getString(R.string.vpim_myself_alias),
                                certPem
                            )
                        contactsDao.insert(contactEntity)

                    } catch (ex: Exception) {
                        ex.printStackTrace()

                    }
                })

                // The import's result comes only from this vault write: success marks the settings
                // data dirty and emits ImportSucceeded, while any error code maps to KeyMismatch.
                VaultDatabaseManager.getInstance()
                    .addEntryAsync(clearanceMap, object : VaultDatabaseManager.ResultCallback {
                        override fun onComplete() {
                            appSettingsPreferencesStore.isDataDirty = true
                            events.value = CertEvent.ImportSucceeded
                        }

                        override fun onError(error: Int) {
                            events.value = CertEvent.KeyMismatch
                        }
                    })

            } else {
                events.value = CertEvent.KeyMismatch
            }
        }
    }


    /**
     * One-shot outcomes delivered through SingleLiveEvent, so the UI handles each one once and not
     * again on re-observation.
     */
    sealed class CertEvent {
        object ImportSucceeded : CertEvent()
        object CsrRejected : CertEvent()
        object CertificateExists : CertEvent()
        object NetworkFailure : CertEvent()
        object EmptyIdError : CertEvent()
        object KeyMismatch : CertEvent()
        object UnknownServerError : CertEvent()
    }


    /**
     * Screen state kept in LiveData; isNetworkBlocking is true from the start of
     * requestCertificate until an error branch or fetchCaCert clears it.
     */
    data class ViewState(
        val selectedId: String = "",
        val isNetworkBlocking: Boolean = false
    )
}
