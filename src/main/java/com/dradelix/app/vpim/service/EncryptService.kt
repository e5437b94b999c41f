package com.dradelix.app.vpim.service

import android.accessibilityservice.AccessibilityService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import com.dradelix.app.R
import com.dradelix.app.global.EventTracker
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vpim.VpimSelectContactsActivity
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.store.VpimRecentStore
import com.dradelix.util.EmojiUtils
import com.dradelix.util.crypto.RsaCmsCipher
import dagger.android.AndroidInjection
import io.reactivex.schedulers.Schedulers
import java.security.cert.X509Certificate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * The accessibility service that encrypts and decrypts inside other apps (the chat apps).
 * A long press on a text that holds a whisper (a short code, an emoji code or a CMS block)
 * decrypts it and shows the plain text. A long press on an input field with plain text encrypts
 * it for me and the recently chosen contacts and puts the short code in its place; with no
 * recent contacts the contact picker opens first.
 */
class EncryptService : AccessibilityService() {
    lateinit var contactsDao: ContactDao
    lateinit var vpimRecordsDao: MessageDao
    lateinit var vpimRecentDataStore: VpimRecentStore
    lateinit var achievementsDao: AchievementDao
    lateinit var caServiceApi: CaServiceApi
    lateinit var appSettings: SettingsPrefs

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onInterrupt() {
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null || event.eventType != AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            return
        }
        // Our own screens do this work themselves.
        if (event.packageName?.toString() == packageName) {
            return
        }
        val node = event.source ?: return
        val text = node.text?.toString() ?: event.text.joinToString("")
        if (text.isBlank()) {
            return
        }
        if (VpimUtils.isEncryptedText(text)) {
            decrypt(text)
        } else if (node.isEditable) {
            encrypt(node, text)
        }
    }

    /**
     * The recipients picked in the contact picker opened from here are kept as the recent ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VpimSelectContactsActivity.SelectedContactsEvent) {
        vpimRecentDataStore.recentContacts = event.selectedContacts
    }

    private fun encrypt(node: AccessibilityNodeInfo, text: String) {
        val recipients = vpimRecentDataStore.recentContacts
        if (recipients.isBlank()) {
            startActivity(VpimSelectContactsActivity.createServiceIntent(this, ""))
            return
        }
        Schedulers.io().scheduleDirect {
            val shortCode = try {
                encryptFor(text, recipients.split(",").filter { it.isNotBlank() })
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
            mainHandler.post {
                if (shortCode.isBlank()) {
                    showToast(getString(R.string.request_failed_please_check_network))
                } else {
                    val args = Bundle()
                    args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, shortCode)
                    node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
                    EventTracker.trackEncode()
                }
            }
        }
    }

    /**
     * CMS for me and each stored recipient, uploaded as a short message for those CNs; the code
     * comes back in the chosen skin. Runs off the main thread.
     */
    private fun encryptFor(text: String, recipients: List<String>): String {
        val myCert = VpimUtils.getMyCertificate() ?: return ""
        val certs = arrayListOf<X509Certificate>(myCert)
        val myCn = VpimUtils.getCnInCert(myCert)
        val receivers = arrayListOf(myCn)
        val receiverNames = arrayListOf<String>()
        recipients.forEach { email ->
            val cert = contactsDao.findByEmail(email)?.let { VpimUtils.parsePemCertificate(it.cert) }
            if (cert != null) {
                certs.add(cert)
                receivers.add(VpimUtils.getCnInCert(cert))
                receiverNames.add(email)
            }
        }
        if (receiverNames.isEmpty()) {
            return ""
        }
        val record = VpimUtils.createEmptyRecord()
        record.sender = VpimUtils.getMyCNMnemonic()
        record.receiver = VpimUtils.joinWithComma(receiverNames)
        val expire = appSettings.vpimExpireTime
        // With an expire time the text travels in the alternative field, as in the in-app tool.
        val json = if (expire > 0L) {
            VpimUtils.buildVpimJson(record.sender, getString(R.string.version_too_old_for_vpim_expire), record.createAt, expire, text)
        } else {
            VpimUtils.buildVpimJson(record.sender, text, record.createAt)
        }
        val cms = RsaCmsCipher.encryptCms(json, certs)
        if (cms.isBlank()) {
            return ""
        }
        val code = caServiceApi.createShortUrl("service", cms, myCn, receivers, 0, 0)
        if (code.isBlank()) {
            return ""
        }
        record.code = code
        record.cms = VpimUtils.encryptText(cms)
        record.messageId = VpimUtils.computeRecordId(record.sender, record.createAt)
        VpimUtils.saveRecord(vpimRecordsDao, record, appSettings)
        return if (appSettings.shortCodeSkin == 1) EmojiUtils.codeToEmoji(code) else "^~$code~^"
    }

    private fun decrypt(text: String) {
        Schedulers.io().scheduleDirect {
            val plain = try {
                decryptText(text)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            mainHandler.post {
                if (plain == null) {
                    showToast(getString(R.string.vpim_decrypt_failed))
                } else {
                    showToast(plain)
                    EventTracker.trackDecode()
                }
            }
        }
    }

    /**
     * The plain text of an inline CMS block or of the message behind a short code, or null when
     * it cannot be opened with my key.
     */
    private fun decryptText(text: String): String? {
        val privateKey = VpimUtils.getMyPrivateKey() ?: return null
        var cms = VpimUtils.extractCms(text)
        var code = ""
        if (cms.isBlank()) {
            code = VpimUtils.extractShortUrlCode(text)
            if (code.isBlank()) {
                code = EmojiUtils.emojiToCode(text)
            }
            if (code.isBlank()) {
                return null
            }
            cms = VpimUtils.extractCms(caServiceApi.fetchShortContent(code, VpimUtils.getMyCn()))
        }
        if (cms.isBlank()) {
            return null
        }
        val decrypted = RsaCmsCipher.decryptCms(cms, privateKey)
        if (decrypted.isBlank()) {
            return null
        }
        val plaint = VpimUtils.checkExpiry(this, VpimUtils.parseVpimPlaint(decrypted), appSettings.isLocalTimeValid)
        val record = VpimUtils.createEmptyRecord()
        record.sender = plaint.originator
        record.receiver = VpimUtils.getMyCNMnemonic()
        record.createAt = if (plaint.createTime > 0) plaint.createTime else record.createAt
        record.code = code
        record.cms = VpimUtils.encryptText(cms)
        record.messageId = VpimUtils.computeRecordId(record.sender, record.createAt)
        VpimUtils.saveRecord(vpimRecordsDao, record, appSettings)
        return plaint.content
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
