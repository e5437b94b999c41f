/*
 * Backs the settings contract with one private SharedPreferences file and maps every property to
 * its own string key. Getters return the stored value, or a hard-coded default while the key is
 * absent. Setters open an editor, put one value and call apply(). Nothing is cached in fields:
 * each access goes through the preferences getter, which looks the file up by name. Because each
 * setter commits separately, setting several properties in a row is not one atomic change.
 */
package com.dradelix.app.settings.data

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject

class SharedPrefsSettings @Inject constructor(private val context: Context) : SettingsPrefs {

    /**
     * An absent key reads as true. Once anything is written, including false, the stored value
     * wins from then on.
     */
    override var isAutoFillDotNotice: Boolean
        get() = preferences.getBoolean(KEY_AUTO_FILL_DOT_NOTICE, true)
        set(value) {
            // apply() updates the in-memory map at once, so the next get sees the new value, then
            // writes to disk asynchronously without reporting errors. commit() is the blocking
            // alternative that returns whether the write succeeded.
            preferences.edit().putBoolean(KEY_AUTO_FILL_DOT_NOTICE, value).apply()
        }

    override var isAsyncAchievementAutoFill: Boolean
        get() = preferences.getBoolean(KEY_ASYNC_ACHIEVEMENT_AUTO_FILL, false)
        set(value) {
            preferences.edit().putBoolean(KEY_ASYNC_ACHIEVEMENT_AUTO_FILL, value).apply()
        }

    override var isVpimRecordEnabled: Boolean
        get() = preferences.getBoolean(KEY_VPIM_RECORD_ENABLE, true)
        set(value) {
            preferences.edit().putBoolean(KEY_VPIM_RECORD_ENABLE, value).apply()
        }

    /**
     * With no stored value this reports true, as isVpimGuideView2Shown does, so a fresh install
     * reads both guide views as shown.
     */
    override var isVpimGuideView1Shown: Boolean
        get() = preferences.getBoolean(KEY_SHOW_VPIM_GUIDE_VIEW1, true)
        set(value) {
            preferences.edit().putBoolean(KEY_SHOW_VPIM_GUIDE_VIEW1, value).apply()
        }

    override var isVpimGuideView2Shown: Boolean
        get() = preferences.getBoolean(KEY_SHOW_VPIM_GUIDE_VIEW2, true)
        set(value) {
            preferences.edit().putBoolean(KEY_SHOW_VPIM_GUIDE_VIEW2, value).apply()
        }

    override var isScreenShotEnabled: Boolean
        get() = preferences.getBoolean(KEY_SCREEN_SHOT_ENABLE, true)
        set(value) {
            preferences.edit().putBoolean(KEY_SCREEN_SHOT_ENABLE, value).apply()
        }

    /**
     * The flag is stored on disk rather than in memory. If the process ends before the flag is set
     * back to false, the true value is still read after restart.
     */
    override var isBackingUp: Boolean
        get() = preferences.getBoolean(KEY_DOING_BACKUP, false)
        set(doingBackup) {
            preferences.edit().putBoolean(KEY_DOING_BACKUP, doingBackup).apply()
        }

    /**
     * Reads 0 until a time is first stored.
     */
    override var lastBackupSuccessTime: Long
        get() = preferences.getLong(KEY_LAST_BACKUP_SUCCESS_TIME, 0)
        set(timestamp) {
            preferences.edit().putLong(KEY_LAST_BACKUP_SUCCESS_TIME, timestamp).apply()
        }

    override var isBackupEnabled: Boolean
        get() = preferences.getBoolean(KEY_BACKUP_ENABLED, false)
        set(enable) {
            preferences.edit().putBoolean(KEY_BACKUP_ENABLED, enable).apply()
        }

    /**
     * Defaults to true, so data reads as dirty until something first stores false.
     */
    override var isDataDirty: Boolean
        get() = preferences.getBoolean(KEY_DATA_DIRTY, true)
        set(isDataDirty) {
            preferences.edit().putBoolean(KEY_DATA_DIRTY, isDataDirty).apply()
        }

    override var isAsyncAchievementAccessibility: Boolean
        get() = preferences.getBoolean(KEY_ASYNC_ACHIEVEMENT_ACCESSIBILITY, false)
        set(async) {
            preferences.edit().putBoolean(KEY_ASYNC_ACHIEVEMENT_ACCESSIBILITY, async).apply()
        }

    override var isAsyncAchievementEncryptionChat: Boolean
        get() = preferences.getBoolean(KEY_ASYNC_ACHIEVEMENT_ENCRYPTION_CHAT, false)
        set(async) {
            preferences.edit().putBoolean(KEY_ASYNC_ACHIEVEMENT_ENCRYPTION_CHAT, async).apply()
        }

    /**
     * Defaults to 1, while the other Int settings here default to 0.
     */
    override var shortCodeSkin: Int
        get() = preferences.getInt(KEY_SHORT_CODE_SKIN, 1)
        set(skin) {
            preferences.edit().putInt(KEY_SHORT_CODE_SKIN, skin).apply()
        }

    override var isBackupIdVerified: Boolean
        get() = preferences.getBoolean(KEY_BACKUP_ID_VERIFIED, false)
        set(verified) {
            preferences.edit().putBoolean(KEY_BACKUP_ID_VERIFIED, verified).apply()
        }

    override var isMnemonicDestroyed: Boolean
        get() = preferences.getBoolean(KEY_MNEMONIC_DESTROYED, false)
        set(verified) {
            preferences.edit().putBoolean(KEY_MNEMONIC_DESTROYED, verified).apply()
        }

    override var dataVersion: Int
        get() = preferences.getInt(KEY_DATA_VERSION, 0)
        set(value) {
            preferences.edit().putInt(KEY_DATA_VERSION, value).apply()
        }

    override var vpimGuideFlag: Int
        get() = preferences.getInt(KEY_VPIM_GUIDE_FLAG, 0)
        set(value) {
            preferences.edit().putInt(KEY_VPIM_GUIDE_FLAG, value).apply()
        }

    override var vpimStartupVersion: Int
        get() = preferences.getInt(KEY_VPIM_STARTUP_VERSION, 0)
        set(value) {
            preferences.edit().putInt(KEY_VPIM_STARTUP_VERSION, value).apply()
        }
        
    override var vpimExpireTime: Long
        get() = preferences.getLong(KEY_VPIM_EXPIRE_TIME, 0)
        set(value) {
            preferences.edit().putLong(KEY_VPIM_EXPIRE_TIME, value).apply()
        }

    override var isLocalTimeValid: Boolean
        get() = preferences.getBoolean(KEY_LOCAL_TIME_VALID, true)
        set(value) {
            preferences.edit().putBoolean(KEY_LOCAL_TIME_VALID, value).apply()
        }

    /**
     * Resolved on every access instead of held in a field. Within a process the platform returns
     * one shared instance per file name, so every property reads and writes the same cached map.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        // Renaming this points every property at an empty file, so all values revert to their
        // getter defaults.
        private const val SHARED_PREFS_NAME = "com.dradelix.app.settings_activity.settings"

        // The string values, not the constant names, are the keys written to disk. Changing one
        // leaves its saved value unread, and the getter falls back to its default.
        private const val KEY_VPIM_RECORD_ENABLE = "KEY_VPIM_RECORD_ENABLE"
        private const val KEY_SHOW_VPIM_GUIDE_VIEW1 = "KEY_SHOW_VPIM_GUIDE_VIEW1"
        private const val KEY_SHOW_VPIM_GUIDE_VIEW2 = "KEY_SHOW_VPIM_GUIDE_VIEW2"
        // Stored under AUTO_FILL_DOT_NOTICE, without the KEY_ prefix that the constant's name
        // carries.
        private const val KEY_AUTO_FILL_DOT_NOTICE = "AUTO_FILL_DOT_NOTICE"
        private const val KEY_ASYNC_ACHIEVEMENT_AUTO_FILL = "KEY_ASYNC_ACHIEVEMENT_AUTO_FILL"

        private const val KEY_SCREEN_SHOT_ENABLE = "KEY_SCREEN_SHOT_ENABLE"
        private const val KEY_DOING_BACKUP = "DOING_BACKUP"
        private const val KEY_LAST_BACKUP_SUCCESS_TIME = "LAST_BACKUP_SUCCESS_TIME"
        private const val KEY_BACKUP_ENABLED = "BACKUP_ENABLED"
        private const val KEY_DATA_DIRTY = "DATA_DIRTY"
        private const val KEY_ASYNC_ACHIEVEMENT_ACCESSIBILITY = "ASYNC_ACHIEVEMENT_ACCESSIBILITY"
        private const val KEY_ASYNC_ACHIEVEMENT_ENCRYPTION_CHAT = "ASYNC_ACHIEVEMENT_ENCRYPTION_CHAT"
        private const val KEY_SHORT_CODE_SKIN = "SHORT_CODE_SKIN"
        private const val KEY_BACKUP_ID_VERIFIED = "BACKUP_ID_VERIFIED"
        private const val KEY_DATA_VERSION = "KEY_DATA_VERSION"
        private const val KEY_VPIM_GUIDE_FLAG = "KEY_VPIM_GUIDE_FLAG"
        private const val KEY_VPIM_STARTUP_VERSION = "KEY_VPIM_STARTUP_VERSION"
        private const val KEY_MNEMONIC_DESTROYED = "KEY_MNEMONIC_DESTROYED"
        private const val KEY_VPIM_EXPIRE_TIME = "KEY_VPIM_EXPIRE_TIME"

        private const val KEY_LOCAL_TIME_VALID = "KEY_LOCAL_TIME_VALID"
    }
}
