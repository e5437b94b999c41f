/*
 * Enrols the user for a certificate in four chained steps. It validates an email, loads or
 * generates an RSA key pair through KeyStoreCrypto and sends a CSR to the CA service. It then
 * confirms a six-digit code, fetches the signed PEM certificate, checks it against the private key
 * and email, and stores both in the vault database. Progress is published as a ViewState whose
 * Phase moves from IDLE through REQUESTING, SIGNING, ACTIVATING and FETCHING to SAVING, and
 * one-shot outcomes go out as Events. The email, key and certPem fields carry data between steps,
 * so submitEmail must succeed before submitVerifyCode, which triggers the fetch and save steps
 * itself.
 */
package com.dradelix.app.vpim

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaFetchCertResponseBody
import com.dradelix.app.vpim.api.CaResponseBody
import com.dradelix.util.InputValidator
import com.dradelix.util.crypto.RsaCmsCipher
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayInputStream
import java.security.KeyPair
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

class CertViewModel(
    private val context: Context,
    private val caServiceApi: CaServiceApi
) : ViewModel() {
    /**
     * Cached across submitEmail calls; filled from KeyStoreCrypto or a fresh pair, and the private
     * half is later written to the vault.
     */
    private var publicKey: PublicKey? = null
    private var privateKey: PrivateKey? = null

    val viewState: MutableLiveData<ViewState> = MutableLiveData()

    private val event: SingleLiveEvent<Event> =
        SingleLiveEvent()

    val events: SingleLiveEvent<Event>
        get() = event

    /**
     * Set only after validation in submitEmail; while it is still empty, submitVerifyCode's email
     * check rejects the call.
     */
    private var email = ""

    /**
     * Written by fetchCertificate and read by saveCertificate.
     */
    private var certPem = ""

    enum class Phase {
        IDLE,
        REQUESTING,
        SIGNING,
        ACTIVATING,
        FETCHING,
        SAVING
    }

    /**
     * retryCountDownEndTime is an absolute time in milliseconds; retryCountDown is the remaining
     * whole seconds derived from it.
     */
    data class ViewState(
        val editing: Boolean = false,
        val retryCountDownEndTime: Long = 0,
        val retryCountDown: Int = 0,
        val state: Phase = Phase.IDLE
    )

    sealed class Event {
        object Completed : Event()
        object BadRequest : Event()
        object InvalidEmail : Event()
        object NetworkError : Event()
        object CertRequested : Event()
        object ServerError : Event()
        object InvalidVerifyCode : Event()
    }

    init {
        // Seeds a value so the ?.copy calls below never operate on null and updateCountdown's !!
        // holds.
        viewState.value = ViewState()
    }

    /**
     * Any phase change also turns editing off.
     */
    private fun setState(state: Phase) {
        viewState.value = viewState.value?.copy(editing = false, state = state)
    }

    /**
     * Step 1
     * Request certificate from CA server with specific user's email
     */
    fun submitEmail(email: String) {
        // submitEmail runs only in IDLE or SIGNING, so the email can be resent from the code-entry
        // stage, while repeat taps during network work are ignored.
        if (viewState.value?.state == Phase.REQUESTING || viewState.value?.state == Phase.ACTIVATING ||
            viewState.value?.state == Phase.FETCHING || viewState.value?.state == Phase.SAVING
        ) {

            return
        }

        // Leaves the previously stored email untouched.
        if (!InputValidator.isValidEmail(email)) {
            event.value = Event.InvalidEmail
            setState(Phase.IDLE)
            return
        }

        this.email = email

        setState(Phase.REQUESTING)


        // Keys in memory win; otherwise both stored byte arrays must be non-null and non-empty
        // before either is used.
        if (publicKey == null || privateKey == null) {
            val tukData = KeyStoreCrypto.getTuk(context)
            val tvkData = KeyStoreCrypto.getTvk(context)

            if (tvkData != null && tvkData.isNotEmpty() && tukData != null && tukData.isNotEmpty()) {
                publicKey = RsaCmsCipher.publicKeyFromBytes(tukData)
                privateKey = RsaCmsCipher.privateKeyFromBytes(tvkData)
            }
        }

        // Generate and store a new RSA key pair if none was loaded
        if (publicKey == null || privateKey == null) {
            // The new pair is persisted so a later attempt reuses it until saveCertificate clears
            // it.
            val keyPair: KeyPair = RsaCmsCipher.generateRsaKeyPair()
            publicKey = keyPair.public
            privateKey = keyPair.private

            KeyStoreCrypto.saveTuk(context, publicKey?.encoded)
            KeyStoreCrypto.saveTvk(context, privateKey?.encoded)
        }

        // Build the CSR and submit it to the CA server for signing
        val csr = RsaCmsCipher.createCsr(email, publicKey, privateKey)

        // Only a 200 response with success set advances to SIGNING; a 400 maps to BadRequest, and
        // other codes or transport failures map to NetworkError.
        caServiceApi.signCsr(email, csr, object : Callback<CaResponseBody> {
            override fun onFailure(call: Call<CaResponseBody>, t: Throwable) {
                event.value = Event.NetworkError
                setState(Phase.IDLE)
            }

            override fun onResponse(
                call: Call<CaResponseBody>,
                response: Response<CaResponseBody>
            ) {
                when (response.code()) {
                    200 -> {
                        val responseBody = response.body()

                        if (responseBody != null && responseBody.success) {
                            event.value = Event.CertRequested
                            startRetryCountdown(System.currentTimeMillis())
                            setState(Phase.SIGNING)
                        } else {
                            event.value = Event.ServerError
                            setState(Phase.IDLE)
                        }
                    }
                    400 -> {
                        event.value = Event.BadRequest
                        setState(Phase.IDLE)
                    }
                    else -> {
                        event.value = Event.NetworkError
                        setState(Phase.IDLE)
                    }
                }
            }
        })
    }

    /**
     * Example: now = 1_000_000 gives an end time of 1_060_000 and a countdown of 60.
     */
    fun startRetryCountdown(now: Long) {
        viewState.value = viewState.value?.copy(
            retryCountDownEndTime = TimeUnit.SECONDS.toMillis(60) + now,
            retryCountDown = 60
        )
    }

    /**
     * Integer division truncates: with end 1_060_000 and now 1_015_500, 44_500 / 1000 gives 44; a
     * time past the end clamps to 0.
     */
    fun updateCountdown(now: Long) {

        val sum = (viewState.value!!.retryCountDownEndTime - now) / 1000
        val secondsUntilFinished = if (sum >= 0) sum else 0

        viewState.value = viewState.value?.copy(
            retryCountDown = secondsUntilFinished.toInt()
        )
    }

    /**
     * Stays true until the next setState call.
     */
    fun enableEditing() {
        viewState.value = viewState.value?.copy(editing = true)
    }

    /**
     * Step 2
     * verify the received code from CA server
     */
    fun submitVerifyCode(verifyCode: String) {

        // Requires exactly six characters and a valid stored email; otherwise the call does
        // nothing and emits no event.
        if (verifyCode.length != 6 || !InputValidator.isValidEmail(email)) {
            return
        }

        setState(Phase.ACTIVATING)

        // Every failure returns to SIGNING so another code can be tried; only a 200 response with
        // success continues to fetchCertificate.
        caServiceApi.verifyCode(verifyCode, email, object : Callback<CaResponseBody> {
            override fun onFailure(call: Call<CaResponseBody>, t: Throwable) {
                event.value = Event.NetworkError
                setState(Phase.SIGNING)
            }

            override fun onResponse(
                call: Call<CaResponseBody>,
                response: Response<CaResponseBody>
            ) {
                when (response.code()) {
                    200 -> {
                        val responseBody = response.body()

                        if (responseBody != null && responseBody.success) {
                            fetchCertificate()
                        } else {
                            event.value = Event.ServerError
                            setState(Phase.SIGNING)
                        }
                    }
                    400 -> {
                        event.value = Event.InvalidVerifyCode
                        setState(Phase.SIGNING)
                    }
                    else -> {
                        event.value = Event.NetworkError
                        setState(Phase.SIGNING)
                    }
                }
            }
        })
    }

    /**
     * Step 3
     * Request certificate from server after user verifies the code received.
     */
    fun fetchCertificate() {

        // Unlike step 2, every failure here drops back to IDLE, so the user restarts from the
        // email step; any non-200 response is reported as ServerError.
        setState(Phase.FETCHING)
        caServiceApi.fetchCertByEmail(email, object : Callback<CaFetchCertResponseBody> {
            override fun onFailure(call: Call<CaFetchCertResponseBody>, t: Throwable) {
                event.value = Event.NetworkError
                setState(Phase.IDLE)
            }

            override fun onResponse(
                call: Call<CaFetchCertResponseBody>,
                response: Response<CaFetchCertResponseBody>
            ) {
                when (response.code()) {
                    200 -> {
                        val responseBody = response.body()

                        if (responseBody != null && responseBody.success) {
                            // The PEM text is kept for saveCertificate.
                            certPem = responseBody.data.crt
                            saveCertificate()
                        } else {
                            event.value = Event.ServerError
                            setState(Phase.IDLE)
                        }
                    }
                    400 -> {
                        event.value = Event.ServerError
                        setState(Phase.IDLE)
                    }
                    else -> {
                        event.value = Event.ServerError
                        setState(Phase.IDLE)
                    }
                }
            }
        })
    }

    /**
     * Step 4
     * Save Certificate in local database.
     */
    fun saveCertificate() {
        setState(Phase.SAVING)

        // The private key must still be held from step 1.
        if (!InputValidator.isValidEmail(email) || privateKey == null) {
            event.value = Event.ServerError
            setState(Phase.IDLE)
            return
        }

        if (certPem.isBlank()) {
            event.value = Event.ServerError
            setState(Phase.IDLE)
            return
        }

        // Convert certificate string to certificate
        val cf: CertificateFactory =
            CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
        // A PEM that does not parse ends the flow with ServerError.
        val cert = try {
            cf.generateCertificate(ByteArrayInputStream(certPem.toByteArray())) as X509Certificate
        } catch (e: CertificateException) {
            event.value = Event.ServerError
            setState(Phase.IDLE)
            return
        }

        val equalIndex = cert.subjectDN.name.indexOf("=")
        val subjectEmail = cert.subjectDN.name.substring(equalIndex + 1)
        // This local publicKey, taken from the certificate, shadows the field.
        val publicKey = cert.publicKey

        // check keypair and email.
        if (!RsaCmsCipher.checkKeyPair(publicKey, privateKey) || email != subjectEmail) {
            event.value = Event.ServerError
            setState(Phase.IDLE)
            return
        }

        // encoding private key
        val privateKeyB64 = Base64.encode(privateKey!!.encoded)
        val privateKeyB64Str = String(privateKeyB64)

        // The email, encoded private key and PEM are packed into one vault entry.
        val newEntry = VaultDatabaseManager.getInstance()
            .buildVpimFields(email, privateKeyB64Str, certPem)
        VaultDatabaseManager.getInstance().addEntryAsync(newEntry, object :
            VaultDatabaseManager.ResultCallback {
            // No setState call is made here, so the phase stays SAVING; the stored key pair is
            // cleared only after the vault write succeeds.
            override fun onComplete() {
                event.value = Event.Completed

                KeyStoreCrypto.clearTuk(context)
                KeyStoreCrypto.clearTvk(context)
            }

            // The key pair stays in memory and in KeyStoreCrypto, so a retry from IDLE reuses it.
            override fun onError(errorCode: Int) {
                event.value = Event.ServerError
                setState(Phase.IDLE)
            }
        })
    }
}
