/*
 * Gates the QR scanner on the camera permission and sends the permission result either to the
 * scanner or to one of two denial responses. When no rationale is needed, the request goes out
 * directly; otherwise it goes through ImportPasswordPermissionRequest. Both paths use
 * qrScanRequestCode, which the result handler must see in order to act.
 */
package com.dradelix.app.settings

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Internal so that ImportPasswordPermissionRequest requests the same permission under the same
 * code.
 */
internal val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

internal val qrScanRequestCode = 7

fun ImportPasswordActivity.startQrScanWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *cameraPermissions)) {
        
        openScanner()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *cameraPermissions)) {
            
            proceedPermissionRequest(ImportPasswordPermissionRequest(this))
        } else {
            
            ActivityCompat.requestPermissions(this, cameraPermissions, qrScanRequestCode)
        }
    }
}

fun ImportPasswordActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        qrScanRequestCode -> {
            when {
                PermissionUtils.verifyPermissions(*grantResults) -> {
                    
                    openScanner()
                }
                // Denied, but the system still allows a rationale, so the user can be asked again.
                PermissionUtils.shouldShowRequestPermissionRationale(this, *cameraPermissions) -> {
                    
                    
                    
                    showCameraPermissionDenied()
                }
                else -> {
                    
                    
                    
                    
                    
                    
                    // Reached when the request was denied and no rationale may be shown, which
                    // Android reports once the user has asked not to be prompted again.
                    showPermissionDialog()
                }
            }
        }
    }
}
