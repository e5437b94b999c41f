/*
 * A pending storage request that holds the activity weakly plus the file path; asking again and
 * saving both do nothing once the activity is gone.
 */
package com.dradelix.app.vpim

import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class StoragePermissionRequest(target: ShowDecryptFileActivity,private val filePath:String) : GrantableRequest {
    private val weakTarget = WeakReference(target)
    override fun proceed() {
        val activity = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
    }

    override fun cancel() {
    }

    override fun grant() {
        val activity = weakTarget.get() ?: return
        activity.saveFile(filePath)
    }
}
