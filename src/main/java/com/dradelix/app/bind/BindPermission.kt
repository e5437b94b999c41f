/*
 * Handles the camera permission result for BindIntroduceActivity. A grant opens QR capture, a
 * denial with no rationale offers app settings, and any other denial shows a toast.
 */
package com.dradelix.app.bind

import permissions.dispatcher.PermissionUtils

private val cameraPermissions = arrayOf("android.permission.CAMERA")
private const val cameraRequestCode = 1

fun BindIntroduceActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Results for request codes other than 1 are ignored.
    if (requestCode == cameraRequestCode) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            startCaptureActivity()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *cameraPermissions)) {
            showPermissionDialog()
        } else {
            showCameraDeniedToast()
        }
    }
}
