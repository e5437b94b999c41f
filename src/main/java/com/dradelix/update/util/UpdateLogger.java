/*
 * Logs debug and error messages under one tag, formatting them with String.format, and does
 * nothing while the static enabled flag is false.
 */
package com.dradelix.update.util;

import android.util.Log;

public final class UpdateLogger {

    public static boolean enabled = true;

    public static void debug(String msg, Object... format) {
        if (enabled) {
            Log.d("UpdatePluginLog", String.format(msg, format));
        }
    }

    public static void error(Throwable e, String msg, Object... format) {
        if (enabled) {
            Log.e("UpdatePluginLog", String.format(msg, format), e);
        }
    }
}
