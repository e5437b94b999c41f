/*
 * Persisted recent contacts, cipher text, save time, WeChat, alert and tutorial flags.
 */
package com.dradelix.app.vpim.store

interface VpimRecentStore {
    var recentContacts: String
    var recentCipherText: String
    val recentCipherTextSavedTime: Long
    var isGotoWechat: Boolean

    fun hasAlertedCms(): Boolean
    fun markCmsAlerted()

    fun markTutorialPlayed()
}
