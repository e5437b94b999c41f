/*
 * Runs the deferred storage-permission request on the activity when the rationale is accepted.
 */
package com.dradelix.app.vpim

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class FileSelectPermissionRequest(target: LocalCipherToolActivity) : PermissionRequest {
    /**
     * It is held weakly so that a pending request does not keep the activity alive.
     */
    private val targetRef = WeakReference(target)
    override fun proceed() {
        targetRef.get()?.run {
            ActivityCompat.requestPermissions(
                this,
                permissions,
                requestCode
            )
        }
    }

    // Declining the rationale needs no further action here
    override fun cancel() {
    }
}
