/*
 * Runs the given lambda when the vault database reports completion, so callers can pass plain
 * actions.
 */
package com.dradelix.app.vault.autofill.accessibility

import com.dradelix.app.vault.database.VaultDatabaseManager

class VerifyCompleteCallback(private val action: () -> Unit) : VaultDatabaseManager.ResultCallbackAdapter() {
    override fun onComplete() {
        action()
    }
}
