package com.dradelix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system pages where the user grants this app its permissions by hand.
 */
public class AppSettingsOpener {

    private final Context context;

    public AppSettingsOpener(Context context) {
        this.context = context;
    }

    /**
     * The intent of the app's details page in the system settings.
     */
    public Intent buildIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Opens the app's details page, from which its permissions are reached. NameNotFoundException
     * is declared for the Java callers, which handle it.
     */
    public void openAppSettings() throws PackageManager.NameNotFoundException {
        context.startActivity(buildIntent());
    }

    /**
     * Opens the permission editor of MIUI (Xiaomi) for this app. Elsewhere there is no such page
     * and startActivity throws ActivityNotFoundException; callers then open the details page.
     */
    public void openPermissionSettings() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity")
                .putExtra("extra_pkgname", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
