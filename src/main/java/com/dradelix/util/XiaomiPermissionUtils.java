/*
 * Queries an app-op mode for the calling app, but only when Build.MANUFACTURER matches the string
 * in isXiaomiDevice. On other devices, and whenever the reflective call fails, it returns true.
 */
package com.dradelix.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Method;

public class XiaomiPermissionUtils {
    public static boolean isAutoStartAllowed(Context context) {
        if (!isXiaomiDevice()) {
            return true;
        }

        AppOpsManager ops = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);


        try {
            // Reflection finds checkOpNoThrow(int, int, String) on the runtime class. The int op
            // code is passed with this process's uid and package, and a result of 0 equals
            // AppOpsManager.MODE_ALLOWED.
            Method method = ops.getClass().getMethod("checkOpNoThrow",
                    int.class, int.class, String.class);
            int mode = (Integer)method.invoke(ops, 10021, Process.myUid(),
                    context.getPackageName());
            return mode == 0;
        } catch (Exception e) {
            Log.e("MiUtils", "not support", e);
            return true;
        }
    }


    private static boolean isXiaomiDevice() {
        // String.equals is case-sensitive, so only an exact match counts.
        return Build.MANUFACTURER.equals("Xiaomi");
    }
}
