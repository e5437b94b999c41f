/*
 * Backs VpimRecentStore with one private SharedPreferences file, looked up on each access. Every
 * key is prefixed with the file name. Writes use apply(), so later reads in the process see them
 * at once while the disk write happens in the background. Only the recentCipherText setter writes
 * the saved-time key.
 */
package com.dradelix.app.vpim.store

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject

class VpimRecentStoreImpl @Inject constructor(private val context: Context) : VpimRecentStore {
    companion object {
        private const val STORE_FILE_NAME = "com.dradelix.app.vpim.store"
        private const val RECENT_CONTACTS = "${STORE_FILE_NAME}.recent.contacts"
        private const val RECENT_CIPHER_TEXT = "${STORE_FILE_NAME}.recent.cipher.text"
        private const val RECENT_CIPHER_TEXT_SAVED_TIME = "${STORE_FILE_NAME}.recent.cipher.text.saved.time"
        private const val VPIM_CMS_ALERT = "${STORE_FILE_NAME}.has.alert.cms"
        private const val GOTO_WECHAT = "${STORE_FILE_NAME}.goto.wechat"
        private const val TEXT_PLAYED = "${STORE_FILE_NAME}.tutorial.played"
    }

    private fun getPreferences(): SharedPreferences =
        context.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * The elvis fallback also covers a stored null, so callers always get a non-null string.
     */
    override var recentCipherText: String
        get() = getPreferences().getString(RECENT_CIPHER_TEXT, "") ?: ""
        set(value) {
            // The text and its timestamp go into one editor, so both are applied together.
            getPreferences().edit()
                .putString(RECENT_CIPHER_TEXT, value)
                .putLong(RECENT_CIPHER_TEXT_SAVED_TIME, System.currentTimeMillis()).apply()
        }
    override var recentContacts: String
        get() = getPreferences().getString(RECENT_CONTACTS, "") ?: ""
        set(value) {
            getPreferences().edit().putString(RECENT_CONTACTS, value).apply()
        }

    /**
     * Returns 0 until cipher text has been saved at least once.
     */
    override val recentCipherTextSavedTime: Long
        get() = getPreferences().getLong(RECENT_CIPHER_TEXT_SAVED_TIME, 0)

    override var isGotoWechat: Boolean
        get() = getPreferences().getBoolean(GOTO_WECHAT, false)
        set(value) {
            getPreferences().edit().putBoolean(GOTO_WECHAT, value).apply()
        }

    /**
     * Starts false. This class sets it only to true and never clears it.
     */
    override fun hasAlertedCms(): Boolean =
        getPreferences().getBoolean(VPIM_CMS_ALERT, false)


    override fun markCmsAlerted() {
        getPreferences().edit().putBoolean(VPIM_CMS_ALERT, true).apply()
    }

    override fun markTutorialPlayed() {
        getPreferences().edit().putBoolean(TEXT_PLAYED, true).apply()
    }
}
