package com.dradelix.app.vault.password

import androidx.core.app.ActivityCompat
import f.a.b_2
import java.lang.ref.WeakReference

internal class PasswordDetailPermissionTarget(target: PasswordDetailActivity) : b_2 {
    /**
     * Held weakly so that a pending permission request does not keep the activity alive.
     */
    private val activityRef: WeakReference<PasswordDetailActivity> = WeakReference(target)

    override fun a() {
        val passwordDetailActivity = activityRef.get()
        // If the activity has already been collected, no request is made.
        if (passwordDetailActivity != null) {
            ActivityCompat.requestPermissions(passwordDetailActivity, PASSWORD_DETAIL_PERMISSIONS, PASSWORD_DETAIL_REQUEST_CODE)
        }
    }
}
