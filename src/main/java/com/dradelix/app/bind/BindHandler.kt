/*
 * Forwards messages with what code 1001 to the manager's ping, on the looper of the constructing
 * thread, which must have one.
 */
package com.dradelix.app.bind

import android.os.Handler
import android.os.Looper
import android.os.Message

class BindHandler(private val bindManager: BindManager) : Handler(Looper.myLooper()!!) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == 1001) {
            bindManager.ping()
        }
    }
}
