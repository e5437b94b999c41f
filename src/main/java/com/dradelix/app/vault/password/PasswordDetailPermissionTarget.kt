/*
 * Camera-permission request that PermissionsDispatcher can resume for the password detail screen.
 * It holds that screen only weakly, so a pending request does not keep a finished activity alive.
 */
package com.dradelix.app.vault.password

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class PasswordDetailPermissionTarget(target: PasswordDetailActivity) : PermissionRequest {
    private val activityRef: WeakReference<PasswordDetailActivity> = WeakReference(target)

    override fun proceed() {
        // If the activity has already been collected, proceed() does nothing and no permission
        // dialog appears.
        val passwordDetailActivity = activityRef.get()
        if (passwordDetailActivity != null) {
            ActivityCompat.requestPermissions(passwordDetailActivity, CAMERA_PERMISSIONS, REQUEST_CODE)
        }
    }

    override fun cancel() {
        // Nothing to undo: the scanner is simply not opened.
    }
}
