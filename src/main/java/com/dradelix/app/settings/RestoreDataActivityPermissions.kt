/*
 * Asks for storage write access from the restore dialog, or calls onReadStoragePermitted at once
 * when access is already held.
 */
package com.dradelix.app.settings

import android.Manifest
import android.content.Context
import permissions.dispatcher.PermissionUtils

private val storageRequestCode = 11

private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun RestoreDataActivity.ReadFromImageDialog.applyPermissionWithPermissionCheck() {
    val context: Context = requireContext()
    if (PermissionUtils.hasSelfPermissions(context, *storagePermissions)) {
        
        onReadStoragePermitted()
    } else {
        // Requests through the dialog itself rather than its activity, under code 11.
        requestPermissions(storagePermissions, storageRequestCode)
    }
}
