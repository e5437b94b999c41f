package com.dradelix.app.home

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

/**
 * The camera permission of HomeActivity's QR scan, in the form of PermissionsDispatcher's output:
 * granted opens the capture screen, a rationale goes through [HomeActivity.handlePermissionRequest],
 * denied shows [HomeActivity.showCameraPermissionDenied], denied for good
 * [HomeActivity.showManualPermissionDialog].
 */
object PermissionHandler {

    private const val REQUEST_CAMERA = 14

    private val PERMISSION_CAMERA = arrayOf(Manifest.permission.CAMERA)

    fun handle(target: HomeActivity) {
        when {
            PermissionUtils.hasSelfPermissions(target, *PERMISSION_CAMERA) -> target.openCaptureScreen()
            PermissionUtils.shouldShowRequestPermissionRationale(target, *PERMISSION_CAMERA) ->
                target.handlePermissionRequest(CameraPermissionRequest(target))
            else -> ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA)
        }
    }

    fun onRequestPermissionsResult(target: HomeActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA) {
            return
        }
        when {
            PermissionUtils.verifyPermissions(*grantResults) -> target.openCaptureScreen()
            !PermissionUtils.shouldShowRequestPermissionRationale(target, *PERMISSION_CAMERA) ->
                target.showManualPermissionDialog()
            else -> target.showCameraPermissionDenied()
        }
    }

    private class CameraPermissionRequest(target: HomeActivity) : PermissionRequest {
        private val weakTarget = WeakReference(target)

        override fun proceed() {
            val target = weakTarget.get() ?: return
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA)
        }

        override fun cancel() {
            weakTarget.get()?.showCameraPermissionDenied()
        }
    }
}
