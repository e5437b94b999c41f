package com.dradelix.app.vault.password

/**
 * An indexed list: the side bar jumps to the row of a letter key, and the index decoration draws
 * the section title of a row ("" where the row starts no section).
 */
interface PasswordListAdapterContract {
    fun getPositionForKey(key: String): Int

    fun getSectionTitle(position: Int): String
}
