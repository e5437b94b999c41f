package com.dradelix.app.bind

import f.a.c_2

private val cameraPermissions = arrayOf("android.permission.CAMERA")
private const val cameraRequestCode = 1

/**
 * Only request code 1 is handled. The results lead to the scanner, the settings dialog, or a short
 * toast.
 */
fun BindIntroduceActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == cameraRequestCode) {
        if (c_2.a(*grantResults)) {
            startCaptureActivity()
        } else if (!c_2.a(this, *cameraPermissions)) {
            showPermissionDialog()
        } else {
            showCameraDeniedToast()
        }
    }
}
