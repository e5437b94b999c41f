/*
 * Declares the app's persisted settings as plain read-write properties, so callers depend on this
 * contract rather than on the storage behind it. Each property's default value and how it is
 * persisted are left to the implementation; SharedPrefsSettings is one.
 */
package com.dradelix.app.settings.data

interface SettingsPrefs {
    var isBackupEnabled: Boolean

    var lastBackupSuccessTime: Long

    var isBackingUp: Boolean

    var isAsyncAchievementAccessibility: Boolean
    var isAsyncAchievementEncryptionChat: Boolean

    var isAsyncAchievementAutoFill: Boolean

    var isAutoFillDotNotice: Boolean

    var isBackupIdVerified: Boolean

    var dataVersion: Int

    var vpimGuideFlag: Int

    var vpimStartupVersion: Int

    var vpimExpireTime: Long

    var shortCodeSkin: Int

    var isScreenShotEnabled: Boolean

    var isVpimRecordEnabled: Boolean

    var isVpimGuideView1Shown: Boolean

    var isVpimGuideView2Shown: Boolean

    var isMnemonicDestroyed: Boolean

    var isDataDirty: Boolean

    var isLocalTimeValid: Boolean
}
