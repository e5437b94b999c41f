package com.dradelix.app.global

/**
 * Usage events of the verify and restore-key screens, sent through EventTracker.
 * trackInput is sent for each edit of a recovery-word field.
 */
object Analytics {

    fun trackVerifySuccess() {
        EventTracker.trackEvent("overview", "verify_success")
    }

    fun trackInput() {
        EventTracker.trackEvent("setting", "restore_key_input")
    }
}
