/*
 * Wraps a Kotlin lambda as a Runnable, so each run() calls the stored callback once.
 */
package com.dradelix.app.vault.password

internal class InvokeRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
