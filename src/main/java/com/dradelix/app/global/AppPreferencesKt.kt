/*
 * Keeps the app's settings in the default SharedPreferences through top-level functions that read
 * or write one key each. The passcode lock is a timestamp: setChangePasscodeLocked records the
 * current time, isChangePasscodeLocked treats it as active for 30 minutes, and savePasscodeHash
 * clears it to zero when it stores a new hash. Writes use apply, so they are not flushed to disk
 * before the call returns.
 */
package com.dradelix.app.global

import android.content.Context
import android.preference.PreferenceManager
import java.util.concurrent.TimeUnit


fun saveAppId(context: Context, appId: String) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appid", appId).apply()
}

/**
 * The elvis turns a null from getString into an empty string, so callers always get a non-null
 * String.
 */
fun getAppId(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getString("appid", "")
    ?: ""

/**
 * Only ever writes true; no function here sets the flag back to false.
 */
fun saveWriteImageFlag(context: Context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("writeImage", true).apply()
}

fun isWriteImage(context: Context) =
    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("writeImage", false)

fun setChangePasscodeLocked(context: Context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong("change_passcode_be_locked", System.currentTimeMillis()).apply()
}

fun isChangePasscodeLocked(context: Context): Boolean {
    val lockTime = PreferenceManager.getDefaultSharedPreferences(context)
        .getLong("change_passcode_be_locked", 0)
    // Zero means no lock was set, or savePasscodeHash cleared it.
    if (lockTime == 0L) return false
    // The test is strictly less-than: locked at time T, a check at T+29 min returns true and a
    // check at T+30 min returns false.
    return System.currentTimeMillis() - lockTime < TimeUnit.MINUTES.toMillis(30)
}

/*** passcode ***/
fun savePasscodeHash(context: Context, hash: String) {
    // Both keys go in one edit, so the new hash and the cleared lock are applied together.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("key_app_pass_code", hash)
            .putLong("change_passcode_be_locked", 0)
            .apply()
}

fun verifyPasscodeHash(context: Context, hash: String): Boolean {
    val compareHash = PreferenceManager.getDefaultSharedPreferences(context).getString("key_app_pass_code", "")
    // Plain string equality between the stored value and the given hash.
    return compareHash == hash
}

/*** lock time ***/
fun saveLockTime(context: Context, lockTime: Int) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("auto_lock_time", lockTime).apply()
}

/**
 * Returns 5 when nothing has been saved.
 */
fun getLockTime(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getInt("auto_lock_time", 5)

/*** bouncer type ***/
fun setBouncerType(context: Context, type: Int) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_bouncer_value", type).apply()
}

fun getBouncerType(context: Context): Int {
    // Returns 0 when nothing has been saved, as getBiometric does for its key.
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_bouncer_value", 0)
}

/*** bio type ***/
fun setBiometric(context: Context, bioType: Int) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bioType", bioType).apply()
}
fun getBiometric(context: Context): Int {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("bioType", 0)
}
