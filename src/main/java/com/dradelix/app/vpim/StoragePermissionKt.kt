/*
 * Saving a file is gated on the storage permission: if it is already held the save runs at once,
 * otherwise a pending request is stored and the system is asked. The result callback runs that
 * stored request on grant, or shows a denial message, so results must follow a matching request.
 */
package com.dradelix.app.vpim

import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal val PERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
internal const val REQUEST_CODE = 12

private var pendingRequest: GrantableRequest? = null

fun ShowDecryptFileActivity.saveFileWithPermissionCheck(filePath: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSIONS)) {
        saveFile(filePath)
    } else {
        pendingRequest = StoragePermissionRequest(this, filePath)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
            pendingRequest?.let { proceedPermissionRequest(it) }
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
        }

    }
}

fun ShowDecryptFileActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pendingRequest?.grant()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
                showPermissionDialog()
            } else {
                showStoragePermissionDenied()
            }
        }
        // Cleared for every result with this code, granted or not, so a later result cannot repeat
        // an old save.
        pendingRequest = null
    }
}
