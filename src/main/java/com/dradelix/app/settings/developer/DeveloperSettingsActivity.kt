/*
 * Developer settings screen whose buttons wipe local data, open import and test screens, and
 * refresh certificates from a CA service. Contact certificates are refreshed on an RxJava io
 * thread with blocking API calls. Each one is checked as a chain against an issuer cert from the
 * service and a root cert bundled in assets, and accepted ones are stored through the contact DAO.
 * The user's own certificate is fetched with Retrofit callbacks, matched against the private key
 * of the first vault entry, chain-checked the same way, then written back into that entry. Both
 * refresh paths set the settings dirty flag after saving.
 */
package com.dradelix.app.settings.developer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.BindTestActivity
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.privateKey
import com.dradelix.app.global.vpimId
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaCertResponseBody
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.util.FileUtils2
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.inject.Inject

import org.bouncycastle.util.encoders.Base64

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import io.reactivex.schedulers.Schedulers

class DeveloperSettingsActivity : BaseActivity() {

    /**
     * Only its isDataDirty flag is used here; both certificate refresh paths set it to true.
     */
    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    @Inject
    lateinit var bindManager: BindManager

    /**
     * Blocking fetchCrt and fetchRootCrt are used from the background loop in updateContactCerts;
     * the Async variants with callbacks serve the user's own certificate.
     */
    @Inject
    lateinit var caServiceApi: CaServiceApi

    /**
     * Read and updated only from the io thread in updateContactCerts.
     */
    @Inject
    lateinit var contactsDao: ContactDao

    /**
     * The layout must be set before setupToolbar and setupClickListeners, because both look up
     * views by id and dereference the results.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_settings)
        setupToolbar()
        setupClickListeners()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this@DeveloperSettingsActivity, R.color.commonBlack)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar)

        val backHome = findViewById<TextView>(R.id.backHome)
        backHome.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The cleanData and importData handlers finish this activity after navigating, so going back
     * does not return here; the other handlers leave it open.
     */
    private fun setupClickListeners() {
        findViewById<TextView>(R.id.cleanData).setOnClickListener {
            // remove database files
            val dataDirPath = DatabaseLocations.getDataDir(this)
            // Deletion, the vault manager reset and the clearing of default shared preferences
            // happen only when the data directory exists.
            if (FileUtils2.exists(dataDirPath)) {
                FileUtils2.delete(dataDirPath)
                VaultDatabaseManager.getInstance().reset()
                val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
                defaultPreference.edit()
                    .clear()
                    .apply()
            }

            // Home is opened whether or not anything was deleted.
            startActivity(HomeActivity.newIntent(this))
            finish()
        }

        findViewById<TextView>(R.id.importData).setOnClickListener {
            val importDataIntent = Intent(this, ImportKeepassActivity::class.java)
            startActivity(importDataIntent)
            finish()
        }

        findViewById<TextView>(R.id.importPrivateKey).setOnClickListener {
            startActivity(ImportPrivateKeyActivity.createIntent(this))
        }

        findViewById<LinearLayout>(R.id.getuiStatus).setOnClickListener {
            startActivity(BindTestActivity.newIntent(this))
        }


        findViewById<TextView>(R.id.changeVpimId).setOnClickListener {
            startActivity(ChangeVpimIdActivity.createIntent(this))
        }

        findViewById<TextView>(R.id.updateMyCert).setOnClickListener {
            fetchMyCertificate()
        }

        // download contacts's certs from CA
        findViewById<TextView>(R.id.updateContacts).setOnClickListener {
            updateContactCerts()
        }

        // Beyond the toast, this only calls refresh on the bind manager.
        findViewById<TextView>(R.id.customizeVpimId).setOnClickListener {
            Toast.makeText(this, getString(R.string.joking_toast), Toast.LENGTH_SHORT).show()
            bindManager.refresh()
        }
    }

    /**
     * System back and the toolbar's backHome both just finish this activity.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Runs on the io scheduler because the CA calls inside the loop are synchronous. UI feedback
     * is posted with runOnUiThread. Each contact lands in exactly one counter, so with 3 contacts
     * where one has no certificate the result is success 1+1=2, failed 1.
     */
    private fun updateContactCerts() {
        Schedulers.io().scheduleDirect(Runnable {
            val contacts = contactsDao.getAll()
            var valideCount = 0
            var invalidateCount = 0
            for (contact in contacts) {
                // The contact's email field is what is sent to the CA as its vpim id.
                val vpimId = contact.email
                try {
                    // fetch contact certificate from ca
                    val fmt = caServiceApi.fetchCrt(vpimId)
                    // A null or blank answer is thrown so it is counted by the catch block like
                    // any other failure.
                    if (fmt.isNullOrBlank()) throw IllegalStateException("illegal Certificate")
                    val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                    // verify contact certificate
                    // receiver cert
                    val receiverCert = cf.generateCertificate(fmt.byteInputStream()) as X509Certificate

                    // issuer cert
                    val issuerFmt = caServiceApi.fetchRootCrt()
                    // The issuer certificate and the root asset are fetched and parsed again for
                    // every contact in the loop.
                    val issuerCert = cf.generateCertificate(issuerFmt.byteInputStream()) as X509Certificate

                    // root cert
                    val rootCert = resources.assets.open("dradelix_root_ca_g1.pem").use { cf.generateCertificate(it) } as X509Certificate

                    // cert chain
                    val list = ArrayList<X509Certificate>()
                    // The chain is ordered leaf first, then issuer, and validated against the
                    // bundled root.
                    list.add(receiverCert)
                    list.add(issuerCert)

                    // verify
                    if (RsaCmsCipher.validateCertChain(rootCert, list)) {
                        // Only a certificate whose chain validates overwrites contact.cert and is
                        // persisted.
                        contact.cert = fmt
                        contactsDao.update(contact)

                        valideCount++
                        val msg = "Update contact ${contact.email}, ${contact.alias}, ${contact.cert}"
                        Timber.d(msg)
                    } else {
                        throw IllegalStateException("illegal Certificate")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception from network, parsing, cast or failed validation counts as a
                    // failure and shows a per-contact toast, and the loop moves on to the next
                    // contact.
                    invalidateCount++
                    // notify user
                    runOnUiThread {
                        Toast.makeText(this@DeveloperSettingsActivity, "Update contact cert failed: $vpimId", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // save
            appSettingsPreferencesStore.isDataDirty = true

            // notify user
            runOnUiThread {
                // Reports both totals; for example, 5 contacts with 2 failures shows success:3,
                // failed:2. The dirty flag just above is set even when every contact failed.
                Toast.makeText(this@DeveloperSettingsActivity, "Update contact finished, success:$valideCount, failed:$invalidateCount", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Does nothing when the vault has no vpim entries; otherwise it uses entry 0. That entry's
     * vpimId is turned into mnemonic words, which form the name requested from the CA. On Android,
     * Retrofit delivers these callbacks on the main thread by default, so toasts are shown
     * directly.
     */
    private fun fetchMyCertificate() {
        // fetch
        if (VaultDatabaseManager.getInstance().vpimEntries.size > 0) {
            val myVpimEntry = VaultDatabaseManager.getInstance().vpimEntries[0]
            val vpimId = myVpimEntry.vpimId
            val myCnName = MnemonicCodec.wordsFromIndices(vpimId)
            caServiceApi.fetchCrtAsync(myCnName, object : Callback<CaCertResponseBody> {
                override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                    Toast.makeText(this@DeveloperSettingsActivity, "Failed, network disconnect", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {
                    // Only HTTP 200 continues. If the certificate is blank or the key check fails,
                    // the flow ends without any message.
                    if (response.code() == 200) {
                        val body = response.body()
                        val crt = body?.data?.crt ?: ""
                        if (crt.isNotBlank()) {
                            val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                            val cert = cf.generateCertificate(ByteArrayInputStream(crt.toByteArray())) as X509Certificate
                            val pK = cert.publicKey


                            // The stored private key is Base64 text. Once decoded, checkKeyPair
                            // compares it with the certificate's public key, so only a certificate
                            // issued for this device's own key goes on to chain verification.
                            val privateKeyFmt = VaultDatabaseManager.getInstance().vpimEntries[0].privateKey

                            val privateKey = RsaCmsCipher.privateKeyFromBytes(Base64.decode(privateKeyFmt))
                            // check key pair
                            if (RsaCmsCipher.checkKeyPair(pK, privateKey)) {
                                fetchAndVerifyCaCertificate(crt)
                            }
                        }
                    } else {
                        Toast.makeText(this@DeveloperSettingsActivity, "Failed, fetch cert failed", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * s is the user's PEM certificate that already passed the key check. This method fetches the
     * issuer certificate, builds the chain [s, issuer], validates it against the root in assets
     * and saves s only if it is valid.
     */
    private fun fetchAndVerifyCaCertificate(s: String) {
        caServiceApi.fetchRootCrtAsync(object : Callback<CaCertResponseBody> {
            override fun onFailure(call: Call<CaCertResponseBody>, t: Throwable) {
                Toast.makeText(this@DeveloperSettingsActivity, "Failed, network disconnect", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<CaCertResponseBody>, response: Response<CaCertResponseBody>) {
                if (response.code() == 200) {
                    val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                    // receiver cert
                    val receiverCert = cf.generateCertificate(s.byteInputStream()) as X509Certificate
                    val body = response.body()
                    val dataCrt = body?.data?.crt ?: ""
                    // A 200 response with no certificate body is reported the same way as a failed
                    // fetch, and stops here.
                    if (dataCrt.isBlank()) {
                        Toast.makeText(this@DeveloperSettingsActivity, "Failed, fetch ca Failed", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // issuer cert
                    val issuerCert = cf.generateCertificate(dataCrt.byteInputStream()) as X509Certificate

                    // root cert
                    val rootCert = resources.assets.open("dradelix_root_ca_g1.pem").use { cf.generateCertificate(it) } as X509Certificate

                    // cert chain
                    val list = ArrayList<X509Certificate>()
                    list.add(receiverCert)
                    list.add(issuerCert)

                    // verify
                    if (RsaCmsCipher.validateCertChain(rootCert, list)) {
                        saveCertificate(s)
                    } else {
                        // notify user
                        Toast.makeText(this@DeveloperSettingsActivity, "Failed, verify cert failed", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@DeveloperSettingsActivity, "Failed, fetch ca Failed", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Rebuilds entry 0's field map from its existing vpimId and privateKey plus the new
     * certificate, then updates that entry. The dirty flag is set only in onComplete, so a failed
     * save leaves it untouched. A blank certificate returns before anything is touched.
     */
    private fun saveCertificate(s: String) {
        if (s.isBlank()) return
        // save
        val fmt = VaultDatabaseManager.getInstance().vpimEntries[0].privateKey
        val vpimId = VaultDatabaseManager.getInstance().vpimEntries[0].vpimId
        val map = VaultDatabaseManager.getInstance().buildVpimFields(vpimId, fmt, s)
        val entry = VaultDatabaseManager.getInstance().vpimEntries[0]
        VaultDatabaseManager.getInstance().updateEntryWithCallback(entry, map, object : VaultDatabaseManager.ResultCallback {
            override fun onComplete() {
                appSettingsPreferencesStore.isDataDirty = true
                // notify user
                Toast.makeText(this@DeveloperSettingsActivity, "Update cert success", Toast.LENGTH_SHORT).show()
            }

            override fun onError(errorCode: Int) {
                // notify user
                Toast.makeText(this@DeveloperSettingsActivity, "Failed, save cert failed", Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {

        /**
         * Intent that opens this screen from another context.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, DeveloperSettingsActivity::class.java)
        }
    }

}
