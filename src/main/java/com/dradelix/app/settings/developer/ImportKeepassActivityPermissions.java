/*
 * Checks write-external-storage permission for the KeePass import screen. If it is already
 * granted, it calls the activity's onStoragePermissionGranted at once. Otherwise it asks the
 * system for it with request code 6.
 */
package com.dradelix.app.settings.developer;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ImportKeepassActivityPermissions {

    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void checkStoragePermission(ImportKeepassActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 6);
        }
    }
}
