package com.dradelix.app.vault.autofill.helper

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.dradelix.app.vault.autofill.ClientInfo
import com.dradelix.app.vault.autofill.SimpleClientInfo
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.LinkedAppInfo
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun getAppInfo(packageName: String, pkgManager: PackageManager): ClientInfo {
    var appName: String? = null
    var appIcon: Drawable? = null
    try {
        val appInfo = pkgManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        appName = appInfo.loadLabel(pkgManager).toString()
        appIcon = appInfo.loadIcon(pkgManager)
        val icon = appInfo.icon
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return SimpleClientInfo(packageName, appName, null, appIcon)
}

// Crops to smallest possible rect that contains all non-transparent pixels
private fun trimBitmap(bitmap: Bitmap): Bitmap {
    // -1 marks a bound that has not been found yet
    var minX = -1
    var minY = -1
    var maxX = -1
    var maxY = -1
    for (x in 0 until bitmap.width) {
        for (y in 0 until bitmap.height) {
            if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                minX = if (minX == -1) x else min(minX, x)
                minY = if (minY == -1) y else min(minY, y)
                maxX = if (maxX == -1) x else max(maxX, x)
                maxY = if (maxY == -1) y else max(maxY, y)
            }
        }
    }
    if (minX == -1) return bitmap
    return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
}

suspend fun fetchLinkedApps(
    packageNames: String,
    context: Context
): List<LinkedAppInfo>? {
    if (packageNames.isEmpty()) {
        return emptyList()
    }
    val pm = context.packageManager
    return withContext(Dispatchers.IO) {
        packageNames.split(",").mapNotNull {
            try {
                val applicationInfo = pm.getApplicationInfo(it, PackageManager.GET_META_DATA)
                val name = pm.getApplicationLabel(applicationInfo).toString()
                val icon =
                    BitmapDrawable(context.resources, trimBitmap(applicationInfo.loadIcon(pm).toBitmap()))
                LinkedAppInfo(name, icon, it)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }
}
