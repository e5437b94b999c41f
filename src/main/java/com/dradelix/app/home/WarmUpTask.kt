/*
 * Runnable the home screen posts to call UpdateSetup.init() later.
 */
package com.dradelix.app.home

import com.dradelix.app.update.UpdateSetup

object WarmUpTask: Runnable {
    override fun run() {
        UpdateSetup.init()
    }
}
