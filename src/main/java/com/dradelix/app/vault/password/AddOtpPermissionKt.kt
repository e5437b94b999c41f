/*
 * Starts the OTP scanner only once camera access is granted. The extension function either opens
 * the scanner, shows a rationale, or asks the system. The result handler finishes the same
 * decision when the system replies with REQUEST_CODE.
 */
package com.dradelix.app.vault.password

import android.content.Context
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

val CAMERA_PERMISSIONS = arrayOf("android.permission.CAMERA")

val REQUEST_CODE = 9

fun PasswordDetailActivity.addOtpWithPermissionCheck() {
  if ((PermissionUtils.hasSelfPermissions((this as Context), *CAMERA_PERMISSIONS))) {
    openScanner()
  } else {
    if (PermissionUtils.shouldShowRequestPermissionRationale((this), *CAMERA_PERMISSIONS)) {
      onPermissionRationale(PasswordDetailPermissionTarget(this))
    } else {
      ActivityCompat.requestPermissions((this), CAMERA_PERMISSIONS, REQUEST_CODE)
    }
  }
}

fun PasswordDetailActivity.onRequestPermissionsResult(requestCode: Int,
    grantResults: IntArray) {
  when (requestCode) {
    // Any other request code passes through the when untouched.
    REQUEST_CODE -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      openScanner()
    } else {
      if (!PermissionUtils.shouldShowRequestPermissionRationale((this), *CAMERA_PERMISSIONS)) {
        showPermissionDialog()
      } else {
        showCameraDenied()
      }
    }
  }
}
