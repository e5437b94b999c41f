/*
 * Bridges the permission library's rationale prompt to the activity: proceeding requests camera
 * access, cancelling shows the denied message.
 */
package com.dradelix.app.vault.airlogin

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class AirloginPermissionCallback(
    target: AirloginActivity): PermissionRequest {
    /**
     * Held weakly, so both actions silently do nothing once the activity is gone.
     */
    private val activityRef: WeakReference<AirloginActivity> = WeakReference(target)

    override fun proceed() {
        activityRef.get()?.let {
            ActivityCompat.requestPermissions(it, PERMISSIONS, REQUEST_CODE)
        }
    }

    override fun cancel() {
        activityRef.get()?.showCameraPermissionDenied()
    }
}
