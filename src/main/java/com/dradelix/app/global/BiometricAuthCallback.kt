/*
 * Turns BiometricPrompt.AuthenticationCallback into a base class whose subclasses must handle
 * errors: onAuthenticationError calls the base method, then forwards to the abstract onError. The
 * failure and success overrides only call the base methods.
 */
package com.dradelix.app.global

import androidx.biometric.BiometricPrompt

abstract class BiometricAuthCallback : BiometricPrompt.AuthenticationCallback() {

    abstract fun onError(errorCode: Int, errString: CharSequence)

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        onError(errorCode, errString)
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
    }
}
