/*
 * Keeps the simple class names of a fixed set of activities, built once when the object is made.
 * It reports whether a given activity's runtime class has one of those names.
 */
package com.dradelix.app.bouncer

import android.app.Activity
import com.dradelix.app.home.BiometricActivity
import com.dradelix.app.home.LaunchActivity
import com.dradelix.app.home.SplashActivity
import com.dradelix.app.vault.autofill.AutofillSaveActivity
import com.dradelix.app.vault.autofill.accessibility.RemoteVerifyActivity

class BouncerWhitelist {
    private val names: List<String> = getActivities().map {
        it.simpleName
    }

    /**
     * Only simple names are compared, so a class with the same simple name in any package also
     * matches.
     */
    fun isWhitelisted(activity: Activity):Boolean {
        return names.contains(activity.javaClass.simpleName)
    }

    private fun getActivities(): List<Class<*>> {
        val acts = mutableListOf(
            RemoteVerifyActivity::class.java,
            SplashActivity::class.java,
            LaunchActivity::class.java,
            AppBouncerSettingActivity::class.java,
            BiometricActivity::class.java,
            VerifyGuardActivity::class.java,
            AutofillSaveActivity::class.java
        )
        return acts
    }
}
