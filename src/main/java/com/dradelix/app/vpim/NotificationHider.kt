/*
 * Runnable that hides a stored view; attach must run first, and it returns this for direct
 * posting.
 */
package com.dradelix.app.vpim

import android.view.View
import com.dradelix.app.global.view.ViewUtils

class NotificationHider : Runnable {
    private lateinit var notificationView: View
    
    override fun run() {
        ViewUtils.hide(notificationView)
    }

    fun attach(view: View): Runnable {
        notificationView = view
        return this
    }
}
