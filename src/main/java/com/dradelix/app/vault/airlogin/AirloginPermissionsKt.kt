/*
 * Gates opening the scanner on camera permission. The check runs first, and the system's answer
 * returns through the result handler, matched by the shared request code.
 */
package com.dradelix.app.vault.airlogin

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal val REQUEST_CODE = 0
internal val PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

fun AirloginActivity.openScannerWithPermissionCheck() {
    when {
        PermissionUtils.hasSelfPermissions(this, *PERMISSIONS) -> openScanner()
        // When a rationale is due, the activity shows it and the callback decides whether to
        // actually request.
        PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS) -> handlePermissionRequest(AirloginPermissionCallback(this))
        else -> ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
    }
}

fun AirloginActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // Other request codes are ignored. After a refusal, no rationale usually means prompts are
        // blocked, so the settings dialog appears instead.
        REQUEST_CODE -> when {
            PermissionUtils.verifyPermissions(*grantResults) -> openScanner()
            !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS) -> showPermissionDialog()
            else -> showCameraPermissionDenied()
        }
    }
}
