/*
 * Lets the rationale path resume the camera request later: proceed issues it under the shared
 * request code.
 */
package com.dradelix.app.settings

import android.annotation.SuppressLint
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class ImportPasswordPermissionRequest(target: ImportPasswordActivity) : PermissionRequest {

    /**
     * Weak, so a pending request does not keep the activity alive; once the activity is collected,
     * proceed returns without requesting.
     */
    private val weakTarget: WeakReference<ImportPasswordActivity> = WeakReference(target)

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, cameraPermissions, qrScanRequestCode)
    }

    /** A cancelled request leaves the scanner closed. */
    override fun cancel() {
    }
}
