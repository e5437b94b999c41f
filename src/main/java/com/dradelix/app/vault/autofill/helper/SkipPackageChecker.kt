package com.dradelix.app.vault.autofill.helper

import android.content.Intent
import android.content.pm.PackageManager
import timber.log.Timber

object SkipPackageChecker {

    private val ignoredPackages = hashSetOf(
        "com.dradelix.app",
        "com.android.systemui",

        "com.google.android.googlequicksearchbox",
        "com.google.android.apps.nexuslauncher",
        "com.google.android.launcher",

        "com.computer.desktop.ui.launcher",
        "com.launcher.notelauncher",
        "com.anddoes.launcher",
        "com.actionlauncher.playstore",
        "ch.deletescape.lawnchair.plah",
        "com.microsoft.launcher",
        "com.teslacoilsw.launcher",
        "com.teslacoilsw.launcher.prime",
        "is.shortcut",
        "me.craftsapp.nlauncher",
        "com.ss.squarehome2"
    )

    private var cacheDurationMs = 1000 * 60 * 60L
    private var launcherPackagesCache: HashSet<String>? = null
    private var lastCacheTime: Long = 0

    @JvmStatic
    fun shouldSkipPackage(eventPackageName: CharSequence?, packageManager: PackageManager): Boolean {
        Timber.d("skipPackage() called with: eventPackageName = [$eventPackageName]")

        if (eventPackageName.isNullOrEmpty()) {
            return true
        }

        if (ignoredPackages.contains(eventPackageName) || eventPackageName.contains("launcher")) {
            return true
        }

        val shouldUpdateCache = launcherPackagesCache == null ||
                (System.currentTimeMillis() - lastCacheTime) > cacheDurationMs

        if (shouldUpdateCache) {
            lastCacheTime = System.currentTimeMillis()
            val mainIntent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
            val resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0)
            launcherPackagesCache = resolveInfoList.map { it.activityInfo.packageName }.toHashSet()
        }

        return launcherPackagesCache?.contains(eventPackageName) ?: false
    }
}
