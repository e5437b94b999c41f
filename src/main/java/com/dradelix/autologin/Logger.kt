package com.dradelix.autologin

import timber.log.Timber

/** The auto login's debug log. */
object Logger {
    @JvmStatic
    fun log(message: String) {
        Timber.tag("autologin").d(message)
    }
}
