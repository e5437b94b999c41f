/*
 * Opens the file picker only once storage read permission is held. The check opens the picker
 * directly, routes through a rationale, or requests the permission with requestCode. The result
 * handler opens the picker on grant, and otherwise shows a dialog or a toast.
 */
package com.dradelix.app.vpim

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * This is shared with FileSelectPermissionRequest, so its deferred request is matched here.
 */
internal const val requestCode = 8
internal val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

fun LocalCipherToolActivity.openSelectFileActivityWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
        openFilePicker()
    } else {
        // When a rationale is due, the request is deferred to showRationaleForInfo instead of
        // being made directly.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
            showRationaleForInfo(FileSelectPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }
}

fun LocalCipherToolActivity.onRequestPermissionsResult(
    resultCode: Int, grantResults: IntArray
) {
    if (resultCode != requestCode) {
        return
    }

    if (PermissionUtils.verifyPermissions(*grantResults)) {
        openFilePicker()
    } else {
        // No rationale being due after a denial leads to the dialog; otherwise only a toast is
        // shown.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
            showPermissionDialog()
        } else {
            showPermissionDeniedToast()
        }
    }
}
