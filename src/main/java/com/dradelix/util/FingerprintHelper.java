/*
 * Checks fingerprint authentication readiness using the platform FingerprintManager (API 23 and up
 * only), the androidx FingerprintManagerCompat and the KeyguardManager, all fetched once in the
 * constructor. The hardware and enrollment checks each accept a positive answer from either
 * manager. Every query catches exceptions and turns them into false or into the platform manager's
 * answer.
 */
package com.dradelix.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintHelper {
    /**
     * Stays null below API 23, where FINGERPRINT_SERVICE does not exist; each check tests for null
     * before using it.
     */
    private FingerprintManager fingerprintManager = null;

    private FingerprintManagerCompat compatFingerprintManager = null;
    private KeyguardManager keyguardManager = null;

    public FingerprintHelper(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
        } else {
            fingerprintManager = null;
        }

        // Obtained on every API level, so it can still answer where the platform manager is null.
        compatFingerprintManager = FingerprintManagerCompat.from(context);

        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Requires a secure lock screen plus both detected hardware and enrolled fingerprints. Any
     * exception, including one from a null keyguardManager, yields false.
     */
    public Boolean isFingerprintAuthAvailable() {
        try {
            boolean isSecure = false;
            isSecure = keyguardManager.isKeyguardSecure();
            boolean isDetected = isHardwareDetected();
            boolean hasEnrolled = hasEnrolledFingerprints();

            return isSecure && isDetected && hasEnrolled;
        }catch (Exception e) {
            return false;
        }
    }

    // true if either the platform or the compat manager reports hardware
    public boolean isHardwareDetected() {
        boolean platformOk = false;
        boolean compatOk = false;
        try {
            platformOk = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }catch (Exception e) {
            return false;
        }
        try {
            compatOk = compatFingerprintManager != null && compatFingerprintManager.isHardwareDetected();
            return  platformOk || compatOk;
        }catch (Exception e) {
            return platformOk;
        }
    }

    // true if either the platform or the compat manager reports enrolled fingerprints
    public boolean hasEnrolledFingerprints() {
        boolean platformOk = false;
        boolean compatOk = false;
        try {
            platformOk = fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
        try {
            compatOk = compatFingerprintManager != null && compatFingerprintManager.hasEnrolledFingerprints();
            return platformOk || compatOk;
        } catch (Exception e) {
            return platformOk;
        }
    }
}
