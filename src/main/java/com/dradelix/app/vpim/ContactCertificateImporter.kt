/*
 * Imports a contact from a certificate fetched from the CA service. The work runs lazily inside a
 * Completable on the IO scheduler and reports completion or error on the main thread. It refuses a
 * CN that already has a contact, parses the user and root certificates, and checks them against
 * the bundled anchor. Only then does it store the contact and record the new contact count.
 */
package com.dradelix.app.vpim

import android.content.Context
import com.dradelix.app.global.EventTracker
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class ContactCertificateImporter(private val context: Context) {
    fun importContact(
        contactsDao: ContactDao,
        caServiceApi: CaServiceApi,
        certCN: String,
        alias: String
    ): Completable {
        // Nothing runs until subscription, and each subscription repeats the lookup, fetches,
        // validation and insert; any exception thrown in this block becomes the Completable's
        // error.
        return Completable.fromAction {
            // The existing-contact lookup is keyed by the certificate CN, so a repeated import
            // fails here before any network call.
            if (contactsDao.findByEmail(certCN) != null) {
                throw IllegalArgumentException("already has contact")
            }

            val certStr = caServiceApi.fetchCrt(certCN)
            if (certStr.isBlank()) {
                error("illegal Certificate")
            }

            // All three certificates are parsed with this one factory; malformed PEM throws
            // CertificateException, and the casts throw ClassCastException if a non-X.509 type
            // comes back.
            val factory = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
            val certUser = factory.generateCertificate(
                ByteArrayInputStream(certStr.toByteArray())
            ) as X509Certificate
            val rootCertStr = caServiceApi.fetchRootCrt()
            val certRoot = factory.generateCertificate(
                ByteArrayInputStream(rootCertStr.toByteArray())
            ) as X509Certificate
            // Trust anchor bundled with the app
            val certAnchor = context.resources.assets.open("dradelix_root_ca_g1.pem").use {
                factory.generateCertificate(it)
            } as X509Certificate

            // The list holds the user certificate first and then the root, in the order passed to
            // validateCertChain.
            val certs = ArrayList<X509Certificate>()
            certs.add(certUser)
            certs.add(certRoot)
            // The stored contact words are derived from the user certificate's CN before
            // validation, so a failure here also fails the Completable.
            val mnemonic = VpimUtils.getCnInCert(certUser)
            val words = MnemonicCodec.wordsFromIndices(mnemonic)
            // The fetched certificates must chain up to the bundled root
            val valid = RsaCmsCipher.validateCertChain(certAnchor, certs)
            if (!valid) {
                error("illegal Certificate")
            }
            // An insert failure is printed and rethrown, so the Completable fails and the count is
            // not tracked.
            try {
                contactsDao.insert(
                    ContactEntity(
                        words,
                        alias,
                        certStr
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }

            // This is reached only after a successful insert.
            EventTracker.trackContactCounts()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
