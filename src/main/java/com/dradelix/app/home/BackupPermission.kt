package com.dradelix.app.home

import android.Manifest
import permissions.dispatcher.PermissionUtils

private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * The permission result callback gets this code back, which is how it matches this request.
 */
private const val requestCode = 13

// Proceeds right away when storage write access is already granted, otherwise requests it
fun GenerateBackupIdActivity.WriteToImageDialogFragment.applyPermissionWithPermissionCheck() {
    // requireActivity throws IllegalStateException if this fragment is not attached to an
    // activity.
    val context = requireActivity()

    when {
        PermissionUtils.hasSelfPermissions(context, *permissions) -> onDismissed()
        else -> requestPermissions(permissions, requestCode)
    }
}
