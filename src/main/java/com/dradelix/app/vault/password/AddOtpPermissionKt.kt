package com.dradelix.app.vault.password

import android.content.Context
import androidx.core.app.ActivityCompat
import f.a.c_2

val CAMERA_PERMISSIONS = arrayOf("android.permission.CAMERA")

val REQUEST_CODE = 9

/**
 * The first check opens the scanner, the second picks between the PasswordDetailPermissionTarget
 * event and a system request carrying REQUEST_CODE.
 */
fun PasswordDetailActivity.addOtpWithPermissionCheck() {
  if ((c_2.a((this as Context), *CAMERA_PERMISSIONS))) {
    openScanner()
  } else {
    if (c_2.a((this), *CAMERA_PERMISSIONS)) {
      handleEvent(PasswordDetailPermissionTarget(this))
    } else {
      ActivityCompat.requestPermissions((this), CAMERA_PERMISSIONS, REQUEST_CODE)
    }
  }
}

fun PasswordDetailActivity.onRequestPermissionsResult(requestCode: Int,
    grantResults: IntArray) {
  // Results for any other request code are ignored.
  when (requestCode) {
    REQUEST_CODE -> if (c_2.a(*grantResults)) {
      openScanner()
    } else {
      if (!c_2.a((this), *CAMERA_PERMISSIONS)) {
        showPermissionDialog()
      } else {
        showCameraDenied()
      }
    }
  }
}
