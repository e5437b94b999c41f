/*
 * Imports an RSA private key for an email address. The email and key text from the form are
 * validated, and the key is parsed from PEM or raw Base64. The certificate registered for that
 * email is then fetched from the CA service. On a successful response, saveImportedKey parses the
 * certificate as X.509, checks that its public key pairs with the entered private key, and stores
 * the email, the Base64 key and the certificate through VaultDatabaseManager. Every outcome is
 * reported through one notification view, which hides itself three seconds after the latest
 * message.
 */
package com.dradelix.app.settings.developer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaFetchCertResponseBody
import com.dradelix.util.InputValidator
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.RsaCmsCipher
import logging.report.ErrorReporter
import java.io.ByteArrayInputStream
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.inject.Inject
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ImportPrivateKeyActivity : BaseActivity() {

    @Inject
    lateinit var caServiceApi: CaServiceApi

    /**
     * Runnable that hides whichever view it was last attached to; attachView must run before run,
     * because notificationView is lateinit and reading it unset throws.
     */
    class NotificationHider : Runnable {
        private lateinit var notificationView: View

        override fun run() {
            ViewUtils.hide(notificationView)
        }

        /**
         * Returns this so the call can be passed straight to postDelayed.
         */
        fun attachView(view: View): Runnable {
            this.notificationView = view
            return this
        }
    }

    /**
     * Kept as a single instance so that showNotification can cancel the pending hide by identity
     * with removeCallbacks before it posts a new one.
     */
    private val notificationHider = NotificationHider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_private_key)
        initViews()
        setupImportButton()
    }

    private fun initViews() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        setSupportActionBar(findCachedView(AppResources.IdResources.toolbar) as Toolbar)
        (findCachedView(AppResources.IdResources.backHome) as TextView).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupImportButton() {
        (findCachedView(AppResources.IdResources.importButton) as TextView).setOnClickListener {
            importPrivateKey()
        }
    }

    private fun importPrivateKey() {
        val email = (findCachedView(AppResources.IdResources.editEmail) as KeyboardAwareEditText).text.toString()
        if (!InputValidator.isValidEmail(email)) {
            showNotification("Email incorrect")
            return
        }
        val privateKeyStr =
            (findCachedView(AppResources.IdResources.privateKeyEditText) as KeyboardAwareEditText).text.toString()
        // Input that is empty or only whitespace is rejected and logged before any parsing is
        // tried.
        if (privateKeyStr.trim().isEmpty()) {
            ErrorReporter.log("WTF privateKeyStr : $privateKeyStr")
            showNotification("Private Key incorrect")
            return
        }
        // PEM input starts with a dashed header line; anything else is treated as raw Base64
        val keyBytes =
            try {
                if (privateKeyStr.startsWith("-----")) {
                    RsaCmsCipher.fromPem(privateKeyStr)
                } else {
                    Base64.decode(privateKeyStr)
                }
            } catch (e: Exception) {
                showNotification("Private Key incorrect")
                return
            }
        // Bytes that decode but do not form a private key show the same message as a decoding
        // failure, so the user sees no difference between the two cases.
        val privateKey =
            try {
                RsaCmsCipher.privateKeyFromBytes(keyBytes)
            } catch (e: Exception) {
                showNotification("Private Key incorrect")
                return
            }
        // The request is asynchronous; email and privateKey are captured here and used later by
        // the callback.
        caServiceApi.fetchCertByEmail(
            email,
            object : Callback<CaFetchCertResponseBody> {
                override fun onFailure(
                    call: Call<CaFetchCertResponseBody>,
                    t: Throwable
                ) {
                    showNotification(getString(R.string.request_failed_please_check_network))
                }

                override fun onResponse(
                    call: Call<CaFetchCertResponseBody>,
                    response: Response<CaFetchCertResponseBody>
                ) {
                    // Only a 200 whose body is non-null with success true leads to saving. A 400
                    // is shown as an unregistered email, and any other status, a null body or
                    // success false gives the generic fetch error.
                    when (response.code()) {
                        200 -> {
                            val body = response.body()
                            if (body != null && body.success) {
                                val cert = body.data.crt
                                saveImportedKey(email, privateKey, cert)
                            } else {
                                showNotification("Unknown error when fetch certification")
                            }
                        }
                        400 -> showNotification("Email does not registered")
                        else -> showNotification("Unknown error when fetch certification")
                    }
                }
            }
        )
    }

    /**
     * Checks the email and certificate again before use, so a blank certificate stops here with a
     * generic error.
     */
    fun saveImportedKey(
        email: String,
        privateKey: PrivateKey,
        certification: String
    ) {
        if (!InputValidator.isValidEmail(email) || certification.isBlank()) {
            showNotification("Unknown error")
            return
        }
        // The certificate text is turned into bytes (UTF-8 by default in Kotlin) and parsed with
        // the X.509 factory from RsaCmsCipher.PROVIDER.
        val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
        val certificate: X509Certificate =
            cf.generateCertificate(ByteArrayInputStream(certification.toByteArray())) as X509Certificate
        val publicKey = certificate.getPublicKey()
        // Rejects a key that does not belong to the fetched certificate, so a mismatched pair is
        // never stored.
        val checkKeyPairResult =
            RsaCmsCipher.checkKeyPair(publicKey, privateKey)
        if (!checkKeyPairResult) {
            showNotification("Private key does not match the certification")
            return
        }
        // The key is stored as Base64 text of its encoded form.
        val privateKeyStr = String(Base64.encode(privateKey.encoded))
        val vpimData =
            VaultDatabaseManager.getInstance()
                .buildVpimFields(email, privateKeyStr, certification)
        // On success the activity closes 3000 ms later, leaving the success message readable; the
        // delayed finish is posted on the emailPrompt view.
        VaultDatabaseManager.getInstance().addEntryAsync(
            vpimData,
            object : VaultDatabaseManager.ResultCallback {
                override fun onComplete() {
                    showNotification("Import Success")
                    (findCachedView(AppResources.IdResources.emailPrompt) as TextView).postDelayed(
                        {
                            finish()
                        },
                        3000
                    )
                }

                override fun onError(errorCode: Int) {
                    showNotification("Import failed when save keepass")
                }
            }
        )
    }

    /**
     * Each call replaces the text and cancels the previous hide before posting a new one. For
     * example, messages shown at 0 ms and 2000 ms keep the view visible until 5000 ms rather than
     * 3000 ms.
     */
    private fun showNotification(msg: String) {
        (findCachedView(AppResources.IdResources.notificationView) as TextView).text = msg
        (findCachedView(AppResources.IdResources.notificationView) as TextView).visibility = View.VISIBLE
        (findCachedView(AppResources.IdResources.notificationView) as TextView).removeCallbacks(notificationHider)
        (findCachedView(AppResources.IdResources.notificationView) as TextView).postDelayed(
            notificationHider.attachView(findCachedView(AppResources.IdResources.notificationView) as TextView),
            3000
        )
    }

    companion object {
        /**
         * Builds the explicit intent other screens use to open this activity.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ImportPrivateKeyActivity::class.java)
        }
    }

    /**
     * Created lazily on the first lookup and kept for the activity's lifetime.
     */
    private var viewCache: MutableMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = mutableMapOf()
        }
        var view = viewCache!![id]
        // A null found by findViewById is stored, but it reads back as null, so a missing id is
        // looked up again on every call instead of being cached as absent.
        if (null == view) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
