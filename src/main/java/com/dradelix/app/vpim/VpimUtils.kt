/*
 * Gathers the helpers of the encrypted messaging feature: they read the user's certificate,
 * private key and AES key from the first vault entries, find CMS blocks and short-code markers in
 * text, build and parse the compact JSON payload that gets encrypted, and store or prune message
 * records. Sending runs through sendEncryptedText, which checks the text is not already encrypted,
 * loads both certificates, wraps the text with buildVpimJson, encrypts it as CMS and asks the
 * service for a short code that comes back through ResultCallback. On the reading side,
 * extractShortUrlCode finds such a code, and parseVpimPlaint with checkExpiry turns decrypted JSON
 * into a VpimPlaint. Many helpers signal missing input or keys with an empty string or null
 * instead of throwing.
 */
package com.dradelix.app.vpim

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.accessibility.AccessibilityManager
import com.dradelix.app.R
import com.dradelix.app.global.cert
import com.dradelix.app.global.keyData
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaGetShortUrlCodeResponseBody
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.util.EmojiUtils
import com.dradelix.util.StringUtils
import com.dradelix.util.crypto.AesCipher
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.bouncycastle.util.encoders.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Has no fields of its own; every function lives in the companion object and reads shared state
 * from the vault database singleton.
 */
class VpimUtils {

    /**
     * Decoded form of the payload JSON: createTime is in milliseconds, expireTime in minutes
     * (checkExpiry multiplies it by 60 000), and type 1 marks a file message as
     * buildVpimJsonWithFile writes it. Keys missing from the JSON leave these defaults in place.
     */
    data class VpimPlaint(
        var originator: String = "",
        var createTime: Long = 0L,
        var content: String = "",
        var fileName: String = "",
        var fileSize: Long = 0L,
        var type: Int = 0,
        var expireTime: Long = 0L,
        var altContent: String = ""
    )

    /**
     * Receives the outcome of sendEncryptedText: an empty string for every failure, or the short
     * code wrapped in ^~ and ~^.
     */
    interface ResultCallback {
        fun onResult(result: String)
    }

    companion object {

        /**
         * Returns the title of the first VPIM vault entry, or an empty string when there is none;
         * it reads the stored title, not the certificate, unlike getMyCn.
         */
        fun getMyCertCN(): String {
            val vpimEntries = VaultDatabaseManager.getInstance().vpimEntries
            return if(vpimEntries.isEmpty())
                    return ""
                else
                    VaultDatabaseManager.getInstance().vpimEntries[0].title
        }

        /**
         * Passes the entry title to MnemonicCodec as it stands, so the title must be in a form
         * that codec accepts.
         */
        fun getMyCertCNMnemonic(): String {
            return MnemonicCodec.wordsFromIndices(getMyCertCN())
        }

        /**
         * Returns the text from the first BEGIN marker through the end of the first END marker,
         * markers included, so it can go to the CMS cipher as is; for "x-----BEGIN
         * CMS-----abc-----END CMS-----y" the x and y are cut off. A missing marker, or END before
         * BEGIN, gives an empty string.
         */
        fun extractCms(text: String): String {
            if (text.isNullOrBlank())
                return ""

            val cmsBeginIndex = text.indexOf("-----BEGIN CMS-----")
            val cmsEndIndex = text.indexOf("-----END CMS-----")
            return if (cmsBeginIndex != -1 && cmsEndIndex != -1 && cmsBeginIndex < cmsEndIndex) {
                text.substring(
                    cmsBeginIndex,
                    cmsEndIndex + "-----END CMS-----".length
                )
            } else {
                return ""
            }
        }

        /**
         * Looks first for a code between ^~ and ~^, the form sendEncryptedText produces, and only
         * when that finds nothing tries the pair of Λ markers with spaces on their inner side.
         */
        fun extractShortUrlCode(text: String): String {
            val shortUrlCode = extractBetween(text, "^~", "~^")
            if (shortUrlCode.isBlank())
                return extractBetween(text, "Λ ", " Λ")
            return shortUrlCode
        }

        /**
         * Uses the first occurrence of each marker, so the end marker must follow the begin marker
         * with at least one character between them: "a^~XY~^b" with ^~ and ~^ gives "XY", while
         * "^~~^" gives an empty string. An exception is reported to Sentry and also ends in an
         * empty string.
         */
        fun extractBetween(text: String, beginOfUrl: String, endOfUrl: String): String {
            if (text.isNullOrBlank())
                return ""

            try {
                val beginIdx = text.indexOf(beginOfUrl)
                val endIdx = text.indexOf(endOfUrl)
                return if (beginIdx != -1
                    && endIdx != -1
                    && beginIdx + beginOfUrl.length < endIdx
                ) {
                    text.substring(
                        beginIdx + beginOfUrl.length,
                        endIdx
                    )
                } else {
                    return ""
                }
            } catch(e: Exception) {
                e.printStackTrace()
                Sentry.capture(e)
            }
            return ""
        }

        // True when the text looks encrypted: it holds a CMS block or a short url code, or
        // nothing is left once emoji are removed (an emoji short code)
        fun isEncryptedText(text: String): Boolean {
            if (extractCms(text).isBlank() && extractShortUrlCode(text).isBlank()) {
                val removeEmoji = EmojiUtils.removeEmoji(text)
                // Text made only of emoji or whitespace is left blank and counts as encrypted;
                // ordinary words survive removal and give false.
                return removeEmoji.isNullOrBlank()
            }
            return true
        }

        /**
         * Starts a messaging app's launcher activity by explicit component; FLAG_ACTIVITY_NEW_TASK
         * lets a non-activity context start it, and a failure such as the app not being installed
         * is sent to Sentry.
         */
        fun openWeChat(context: Context) {
            try {
                val intent = Intent()
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                context.startActivity(intent)
            } catch (e: Exception) {
                Sentry.capture(e)
            }
        }

        /**
         * Asks the package manager for the launch intent of a fixed package and starts it;
         * exceptions are only printed.
         */
        fun openQq(context: Context) {
            try {
                val intent: Intent? =
                    context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq")
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same approach as openQq with a different fixed package.
         */
        fun openWeibo(context: Context) {
            try {
                val intent: Intent? =
                    context.getPackageManager().getLaunchIntentForPackage("com.sina.weibo")
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * An ACTION_VIEW on an smsto: URI with no number lets the system open its SMS app with no
         * recipient filled in.
         */
        fun openSms(context: Context) {
            try {
                val uri: Uri = Uri.parse("smsto:")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Looks among enabled services that give generic feedback for an id containing this app's
         * EncryptService component; a substring match is enough.
         */
        fun isAccessibilityServiceEnabled(context: Context): Boolean {
            val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val enabledServices =  am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)
            var found = false
            enabledServices.forEach{
                if(it.id.contains("com.dradelix.app/.vpim.service.EncryptService"))
                {
                    found = true
                    // This only leaves the lambda for the current item, so the loop goes on, but
                    // found cannot turn false again.
                    return@forEach
                }
            }
            return found
        }

        /**
         * Splits the subject DN on commas, keeps the first part containing CN= in any letter case,
         * and returns everything after its first equals sign: "CN=abc, O=x" gives "abc". Without
         * such a part it returns an empty string.
         */
        fun getCnInCert(cert: X509Certificate): String {
            val subjectName = cert.subjectDN.name ?: return ""
            val filter = subjectName.split(",").filter {
                it.toUpperCase().contains("CN=")
            }
            var cnInCert: String = if(!filter.isNullOrEmpty())
                    filter[0]
                else
                    ""

            if (cnInCert.isBlank())
                return ""

            cnInCert = cnInCert.slice(cnInCert.indexOf("=")+1 until cnInCert.length)
            return cnInCert
        }

        /**
         * Feeds the PEM text's bytes straight to an X.509 CertificateFactory from RsaCmsCipher's
         * provider, which reads the BEGIN and END lines itself; a blank input or any parse error
         * gives null.
         */
        fun parsePemCertificate(pemCert: String): X509Certificate? {

            if (pemCert.isBlank())
                return null

            val cert =  try {
                val cf = CertificateFactory.getInstance("X.509", RsaCmsCipher.PROVIDER)
                val certInputStream: ByteArrayInputStream =
                    ByteArrayInputStream(
                        pemCert.toByteArray()
                    )
                cf.generateCertificate(certInputStream) as X509Certificate
            }catch (e:Exception)
            {
                e.printStackTrace()
                null
            }
            return cert
        }

        /**
         * Null when there is no vault entry, its PEM is blank or parsing fails; sendEncryptedText
         * and getMyCn treat null as no identity set up.
         */
        fun getMyCertificate(): X509Certificate? {
            val vpimEntries = VaultDatabaseManager.getInstance().vpimEntries
            var myCert: X509Certificate? = null
            if (vpimEntries.size > 0) {
                val pemCert = vpimEntries[0].cert
                if (pemCert.isNotBlank()) {
                    myCert = parsePemCertificate(pemCert)
                }
            }
            return myCert
        }

        /**
         * Decodes the first entry's keyData from Base64 and builds the key from those bytes; with
         * no entry it logs at debug level and returns null.
         */
        fun getMyPrivateKey(): PrivateKey? {
            var privateKey: PrivateKey? = null
            val vpimEntries = VaultDatabaseManager.getInstance().vpimEntries
            if (vpimEntries.size > 0) {
                privateKey = RsaCmsCipher.privateKeyFromBytes(Base64.decode(vpimEntries[0].keyData))
            }

            if(privateKey == null) {
                Timber.d("Get private key error")
            }
            return privateKey
        }

        /**
         * Reads a different vault list than the certificate and key, and returns keyData without
         * decoding; encryptText uses it as the AES password.
         */
        fun getAesPassword(): String? {
            val vpimEntries = VaultDatabaseManager.getInstance().vpimAesKeyEntries
            if (vpimEntries.size > 0)
                return vpimEntries[0].keyData
            return null
        }

        /**
         * Takes the CN from the stored certificate's subject, so it can differ from getMyCertCN
         * when the entry title does not match the certificate.
         */
        fun getMyCn(): String {
            val cert = getMyCertificate() ?: return ""
            return getCnInCert(cert)
        }

        /**
         * saveRecord compares senders and receivers against this value, and sendEncryptedText
         * builds the payload originator the same way.
         */
        fun getMyCNMnemonic(): String {
            return MnemonicCodec.wordsFromIndices(getMyCn())
        }

        /**
         * Takes the contact [name] out of [record], as the history and the session screens delete
         * a thread.
         */
        fun removeContactFromRecord(dao: MessageDao, record: MessageEntity, name: String, myEmail: String) {
            // If the contact sent the record, the whole record is removed.
            // Otherwise only this contact and the user are taken out of the receivers;
            // when nobody is left, the record is deleted, else it is updated.
            if (record.sender == name) {
                try {
                    // Dao errors are printed and swallowed in every branch, so the caller gets no
                    // sign that a delete or update failed.
                    dao.deleteById(record.messageId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Each remove takes out one matching entry; for receiver "a,b,me" with name "a"
                // and myEmail "me", the list becomes [b] and the record is saved with receiver
                // "b".
                val receivers =
                    record.receiver.split(",").toMutableList().apply {
                        this.remove(name)
                        this.remove(myEmail)
                    }
                if (receivers.isEmpty()) {
                    try {
                        dao.deleteById(record.messageId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        record.receiver = VpimUtils.joinWithComma(receivers)
                        dao.update(record)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Prefixes every item with a comma and drops the first character: ["a","b"] gives "a,b",
         * an empty list gives an empty string, and ["","b"] gives ",b".
         */
        fun joinWithComma(strings: List<String>): String{
            var result = ""
            strings.forEach {
                result += "," + it
            }
            return if (result.isNullOrBlank())
                    result
                else
                    result.slice(1 until result.length)
        }

        // Keys: o originator, c content, s send time, e expiry in minutes, a alternative content
        fun buildVpimJson(
            cnName: String,
            content: String,
            s: Long = 0,
            e: Long = 0,
            altContent: String = ""
        ): String {
            // The defaults s=0, e=0 and a="" are written too, so every payload has all five keys;
            // sendEncryptedText leaves e at 0, which the readers treat as no expiry.
            val gson = Gson()
            val jsonObject = JsonObject()
            jsonObject.addProperty("o", cnName)
            jsonObject.addProperty("c", content)
            jsonObject.addProperty("s", s)
            jsonObject.addProperty("e", e)
            jsonObject.addProperty("a", altContent)

            return gson.toJson(jsonObject)
        }

        /**
         * Writes the keys of buildVpimJson plus t=1 for a file, f for the name and l for the size,
         * with expiry and alternative content fixed at none; parseVpimPlaint reads t, f and l back
         * into type, fileName and fileSize.
         */
        fun buildVpimJsonWithFile(
            cnName: String,
            content: String,
            sendTime: Long,
            fileName: String,
            fileSize: Long
        ): String {
            val gson = Gson()
            val jsonObject = JsonObject()
            jsonObject.addProperty("o", cnName)
            jsonObject.addProperty("c", content)
            jsonObject.addProperty("s", sendTime)
            jsonObject.addProperty("t", 1)      //file
            jsonObject.addProperty("f", fileName)
            jsonObject.addProperty("l", fileSize)
            jsonObject.addProperty("e", 0L)     //expire
            jsonObject.addProperty("a", "")     //altContent

            return gson.toJson(jsonObject)
        }

        /**
         * Acts only on messages with an expiry and changes the passed object in place. An invalid
         * local clock shows a warning string; otherwise an expired message shows the expired
         * string and a live one shows altContent in place of content. With createTime 1 000 000,
         * expireTime 5 and now 1 400 000, the age of 400 000 ms exceeds 300 000 ms, so it counts
         * as expired.
         */
        fun checkExpiry(
            context: Context,
            vpimPlaint: VpimPlaint,
            localTimeValid: Boolean
        ): VpimPlaint {
            if (vpimPlaint.expireTime > 0) {
                if (!localTimeValid) {
                    vpimPlaint.content = context.getString(R.string.local_time_invalid)
                } else {
                    if ((System.currentTimeMillis() - vpimPlaint.createTime) > (vpimPlaint.expireTime * 60 * 1000)) {
                        vpimPlaint.content = context.getString(R.string.vpim_message_expired)
                    } else {
                        vpimPlaint.content = vpimPlaint.altContent
                    }
                }
            }
            return vpimPlaint
        }

        /**
         * Accepts the short keys and, for content and originator, the long names as fallback. If
         * the text is not a JSON object, parsing throws, the error is printed and all defaults are
         * kept, so content is empty, not the raw text.
         */
        fun parseVpimPlaint(decryptText: String): VpimPlaint {
            val vpimPlaint = VpimPlaint()
            if (!decryptText.isNullOrBlank()) {
                try {
                    val json = JsonParser().parse(decryptText).asJsonObject
                    var parsedContent = json.get("c")?.asString
                    if (parsedContent.isNullOrBlank()) {
                        parsedContent = json.get("content")?.asString
                    }
                    // When neither content key gives text, content falls back to the whole
                    // decrypted text, so a payload without content shows its raw JSON.
                    vpimPlaint.content = if (!parsedContent.isNullOrBlank())
                        parsedContent
                    else
                        decryptText

                    var parsedOriginator = json["o"]?.asString
                    if (parsedOriginator.isNullOrBlank()) {
                        parsedOriginator = json["originator"]?.asString
                    }
                    vpimPlaint.originator = parsedOriginator ?: ""
                    vpimPlaint.createTime = json["s"]?.asLong ?: 0L

                    vpimPlaint.type = json["t"]?.asInt ?: 0
                    vpimPlaint.fileName = json["f"]?.asString ?: ""
                    vpimPlaint.fileSize = json["l"]?.asLong ?: 0L

                    val expire = json["e"]?.asLong ?: 0L
                    vpimPlaint.expireTime = expire
                    vpimPlaint.altContent = json["a"]?.asString ?: ""

                    // Expiry is given in minutes after the send time
                    if (expire > 0) {
                        // The expired message is blanked here while expireTime is kept, so a later
                        // checkExpiry still treats it as timed and replaces content with the
                        // expired or invalid-clock string.
                        if ((System.currentTimeMillis() - vpimPlaint.createTime) > (vpimPlaint.expireTime * 60 * 1000)) {
                            vpimPlaint.content = ""
                            vpimPlaint.altContent = ""
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return vpimPlaint
        }

        /**
         * Runs the full parse to return one field; an expired message yields an empty string.
         */
        fun decryptContent(decryptText: String): String {
            val vpimPlaint = parseVpimPlaint(decryptText)
            return vpimPlaint.content
        }

        /**
         * Runs the full parse too; the originator is kept even when the message has expired.
         */
        fun decryptOriginator(decryptText: String): String {
            val vpimPlaint = parseVpimPlaint(decryptText)
            return vpimPlaint.originator
        }

        /**
         * Hex SHA-256 of the trimmed text's UTF-8 bytes, so surrounding whitespace does not change
         * the id; blank input gives an empty string, not a hash.
         */
        @Throws(NoSuchAlgorithmException::class)
        fun computeIdHash(cms: String): String {
            return if (cms.isNotBlank()) {
                val hash = MessageDigest.getInstance("SHA-256")
                StringUtils.bytesToHex(hash.digest(cms.trim().toByteArray()))
            } else
                ""
        }

        /**
         * Decrypts the CMS with the user's private key and returns the plain text encrypted with
         * the stored AES password. Blank input, text with no CMS block, or a missing key or
         * password returns the input unchanged, so callers get either form back as a String.
         */
        fun encryptText(cms: String): String {
            if (cms.isNullOrBlank() || extractCms(cms).isBlank())
                return cms

            val privateKey = getMyPrivateKey()
            val aesPassword = getAesPassword()

            if (privateKey == null || aesPassword == null)
                return cms

            val plainText = RsaCmsCipher.decryptCms(cms, privateKey)
            return AesCipher.encryptAes(aesPassword, plainText)
        }

        /**
         * Hashes the trimmed sender's UTF-8 bytes followed by createdAt as eight big-endian bytes,
         * so the same sender and time always give the same hex id; a failure gives an empty
         * string.
         */
        fun computeRecordId(sender: String, createdAt: Long): String {
            var recordId = ""
            try {
                val bytes1 = sender.trim().toByteArray()
                val bytes2: ByteArray = ByteBuffer.allocate(8).putLong(createdAt).array()
                val md = MessageDigest.getInstance("SHA-256")
                md.update(bytes1)
                recordId = StringUtils.bytesToHex(md.digest(bytes2))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return recordId
        }

        fun createEmptyRecord(): MessageEntity
        {
            // Following the field order in copyRecord, every field is empty except createAt, which
            // is the current time in milliseconds.
            return MessageEntity(
                "",
                "",
                "",
                System.currentTimeMillis(),
                "",
                ""
            )
        }

        fun copyRecord(record: MessageEntity): MessageEntity {
            // Builds a new entity so that later changes to the copy's fields leave the original
            // record as it was.
            return MessageEntity(
                    record.messageId,
                    record.sender,
                    record.receiver,
                    record.createAt,
                    record.cms,
                    record.code
                )
        }

        /**
         * Does nothing when record keeping is off in settings; otherwise it hands the work to the
         * io scheduler and returns at once. A record whose id is already stored is left untouched.
         */
        fun saveRecord(vpimRecordsDao: MessageDao, vpimRecordEntity: MessageEntity, appSettingsDataStore: SettingsPrefs) {
            if (!appSettingsDataStore.isVpimRecordEnabled)
                return

            Schedulers.io().scheduleDirect {
                val record = vpimRecordsDao.findById(vpimRecordEntity.messageId)
                if (record == null) {
                    val me = getMyCNMnemonic()
                    // Making a set also drops duplicate receivers while keeping first-seen order;
                    // "me,bob,bob" with me as the user becomes "bob".
                    val newReceiver = vpimRecordEntity.receiver.split(",").toMutableSet()
                    newReceiver.remove(me)
                    // A record the user sent only to themselves ends with no receivers and the
                    // user as sender, so it is not stored.
                    if (newReceiver.size > 0 || vpimRecordEntity.sender != me) {
                        vpimRecordEntity.receiver = joinWithComma(newReceiver.toList())
                        vpimRecordsDao.insert(vpimRecordEntity)
                    }
                }
                // Set even when nothing was inserted, including for a record already present.
                appSettingsDataStore.isDataDirty = true
            }
        }

        /**
         * Every failure calls back with an empty string, so callers must treat "" as not sent:
         * blank or already encrypted text, no own certificate, an unparsable contact certificate,
         * an empty CMS result, a network failure, a non-200 status or an unsuccessful body. Both
         * the user's and the contact's certificates go to encryptCms, and only the CMS text is
         * sent to the service.
         */
        fun sendEncryptedText(
            plainText: String,
            contact: ContactEntity,
            caServiceApi: CaServiceApi,
            callback: ResultCallback
        ) {
            if (plainText.isNullOrBlank() || isEncryptedText(plainText)) {
                callback.onResult("")
                return
            }

            val myCert = getMyCertificate()
            if (myCert == null) {
                callback.onResult("")
                return
            }

            val certs = ArrayList<X509Certificate>()
            certs.add(myCert)

            val contactCert = parsePemCertificate(contact.cert)
            if (contactCert == null) {
                callback.onResult("")
                return
            } else {
                certs.add(contactCert)
            }

            // The payload carries the mnemonic form of the CN as originator, while the service
            // call below gets the raw CNs of creator and end users.
            val originator = MnemonicCodec.wordsFromIndices(getCnInCert(myCert))
            val encryptedText = RsaCmsCipher.encryptCms(
                buildVpimJson(
                    originator,
                    plainText,
                    System.currentTimeMillis()
                ), certs
            )

            if (encryptedText.isNotBlank()) {
                val creator = getCnInCert(myCert)
                val endUsers = ArrayList<String>()
                endUsers.add(creator)
                endUsers.add(getCnInCert(contactCert))
                // The result arrives later through the Retrofit callback; this method returns
                // before it.
                caServiceApi.createShortUrlAsync(
                    "service", encryptedText, creator, endUsers, 0, 0,
                    object : Callback<CaGetShortUrlCodeResponseBody> {
                        override fun onFailure(call: Call<CaGetShortUrlCodeResponseBody>, t: Throwable) {
                            callback.onResult("")
                        }

                        override fun onResponse(call: Call<CaGetShortUrlCodeResponseBody>,
                                                response: Response<CaGetShortUrlCodeResponseBody>) {
                            if (response.code() != 200) {
                                callback.onResult("")
                                return
                            }
                            val getShortUrlCodeResponse = response.body()
                            if (getShortUrlCodeResponse == null || !getShortUrlCodeResponse.success) {
                                callback.onResult("")
                                return
                            }
                            val code = getShortUrlCodeResponse!!.data.code
                            if (code.isNotBlank()) {
                                // The ^~ and ~^ markers are the ones extractShortUrlCode looks for
                                // first, so the result can be detected again by isEncryptedText.
                                callback.onResult("^~$code~^")
                            } else {
                                callback.onResult("")
                            }
                        }
                    })
            } else {
                callback.onResult("")
            }
        }

        /**
         * Uses strict comparisons, 1024-based units and two decimals in the device's default
         * locale: 1024 stays "1024B", 1536 gives "1.50KB", exactly 1 048 576 gives "1024.00KB" and
         * 3 145 728 gives "3.00MB".
         */
        fun formatFileSize(fileSize: Long): String {
            val result = when {
                fileSize > 1024 * 1024 -> {
                    "${String.format("%.2f", (fileSize.toFloat() / (1024 * 1024)))}MB"
                }
                fileSize > 1024 -> {
                    "${String.format("%.2f", (fileSize.toFloat() / (1024)))}KB"
                }
                else -> {
                    "${fileSize}B"
                }
            }
            return result
        }
    }
}
