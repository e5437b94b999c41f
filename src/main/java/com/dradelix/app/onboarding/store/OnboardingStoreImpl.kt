/*
 * Keeps the onboarding version the user has seen in private shared preferences.
 */
package com.dradelix.app.onboarding.store

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject

class OnboardingStoreImpl @Inject constructor(private val context: Context) : OnboardingStore {

    override fun shouldShowOnboarding(): Boolean {
        val prefs = getPreferences()
        // A missing key reads as 0. On a fresh install 0 < 1 gives true, and once 1 is saved 1 < 1
        // gives false. Raising CURRENT_VERSION to 2 shows onboarding again to every user.
        val savedVersion = prefs.getInt(KEY_CURRENT_VERSION, 0)
        return savedVersion < CURRENT_VERSION
    }

    override fun markOnboardingShown() {
        val editor = getPreferences().edit()
        editor.putInt(KEY_CURRENT_VERSION, CURRENT_VERSION)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    private fun getPreferences(): SharedPreferences {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
    }

    companion object {
        private const val PREFS_KEY = "com.dradelix.app.jdoe.onboarding.settings"
        private const val KEY_CURRENT_VERSION = "com.dradelix.app.jdoe.onboarding.currentVersion"
        private const val CURRENT_VERSION = 1
    }
}
