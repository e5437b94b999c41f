/*
 * Asks for storage write access for ExportPasswordActivity under request code 4 when the
 * permission is missing; when it is already held, it calls doNothing.
 */
package com.dradelix.app.settings

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val storageRequestCode = 4

private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun ExportPasswordActivity.applyPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *storagePermissions)) {
        doNothing()
    } else {
        ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode)
    }
}
