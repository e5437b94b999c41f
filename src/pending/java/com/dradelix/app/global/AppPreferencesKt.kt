package com.dradelix.app.global

import android.content.Context
import android.preference.PreferenceManager
import java.util.concurrent.TimeUnit


fun Context.saveAppId(appId: String) {
    // apply writes asynchronously, so a read straight after this sees the in-memory value.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("appid", appId).apply()
}

/**
 * getString may return null, which is turned into an empty string here.
 */
fun Context.getAppId() = PreferenceManager.getDefaultSharedPreferences(this).getString("appid", "")
    ?: ""

fun Context.saveWriteImageFlag() {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("writeImage", true).apply()
}

fun Context.isWriteImage() =
    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("writeImage", false)

fun Context.setChangePasscodeLocked() {
    PreferenceManager.getDefaultSharedPreferences(this).edit()
        .putLong("change_passcode_be_locked", System.currentTimeMillis()).apply()
}

fun Context.isChanePasscodeLocked(): Boolean {
    val lockTime = PreferenceManager.getDefaultSharedPreferences(this)
        .getLong("change_passcode_be_locked", 0)
    // Zero means no lock was ever set, or a new passcode hash cleared it.
    if (lockTime == 0L) return false
    // Locked for 30 minutes from the stored time. For example, a lock set at 10:00 still holds at
    // 10:29 and expires at 10:30.
    return System.currentTimeMillis() - lockTime < TimeUnit.MINUTES.toMillis(30)
}

/*** passcode ***/
fun Context.savePasscodeHash(hash: String) {
    // A new hash and the cleared lock timestamp go in one edit, so they are saved together.
    PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("key_app_pass_code", hash)
            .putLong("change_passcode_be_locked", 0)
            .apply()
}

fun Context.verifyPasscodeHash(hash: String): Boolean {
    val compareHash = PreferenceManager.getDefaultSharedPreferences(this).getString("key_app_pass_code", "")
    return compareHash == hash
}

/*** lock time ***/
fun Context.saveLockTime(lockTime: Int) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("auto_lock_time", lockTime).apply()
}

/**
 * Gives 5 when no lock time has been saved yet.
 */
fun Context.getLockTime() = PreferenceManager.getDefaultSharedPreferences(this).getInt("auto_lock_time", 5)

/*** bouncer type ***/
fun Context.setBouncerType(type: Int) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("key_bouncer_value", type).apply()
}

fun Context.getBouncerType(): Int {
    return PreferenceManager.getDefaultSharedPreferences(this).getInt("key_bouncer_value", 0)
}

/*** bio type ***/
fun Context.setBiometric(bioType: Int) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("bioType", bioType).apply()
}
fun Context.getBiometric(): Int {
    return PreferenceManager.getDefaultSharedPreferences(this).getInt("bioType", 0)
}
