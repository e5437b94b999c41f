/*
 * Keeps the crypto layer's encrypted strings in one private SharedPreferences file under five
 * fixed entry names. Each entry has its own static getter and setter, and only TVK and TUK have
 * clear methods. Every accessor resolves the file from the given Context. A null context makes
 * writes do nothing and reads return the empty string.
 */
package com.dradelix.app.vault.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * These names are the persisted keys, so renaming one leaves values already stored under the
     * old name unread.
     */
    private static final String KPSMP_KEY = "KPSMP";
    private static final String KGPWD_KEY = "KGPWD";
    private static final String IAK_KEY = "IAK";
    private static final String TVK_KEY = "TVK";
    private static final String TUK_KEY = "TUK";

    public static void setKpsmp(Context context, String value) {
        putString(context, KPSMP_KEY, value);
    }

    public static String getKpsmp(Context context) {
        String value = readString(context, KPSMP_KEY);

        return value;
    }

    public static void setIak(Context context, String value) {
        putString(context, IAK_KEY, value);
    }

    public static String getIak(Context context) {
        String value = readString(context, IAK_KEY);

        return value;
    }

    public static void setTvk(Context context, String value) {
        putString(context, TVK_KEY, value);
    }

    public static String getTvk(Context context) {
        return readString(context, TVK_KEY);
    }

    public static void clearTvk(Context context) {
        removeKey(context, TVK_KEY);
    }

    public static void setTuk(Context context, String value) {
        putString(context, TUK_KEY, value);
    }

    public static String getTuk(Context context) {
        return readString(context, TUK_KEY);
    }

    public static void clearTuk(Context context) {
        removeKey(context, TUK_KEY);
    }

    private static String getPrefFileKs() {
        return "com.dradelix.leakzero.ks";
    }

    private static SharedPreferences getPreferences(Context context) {
        // Returns null for a null context, and every helper checks for that before touching the
        // file.
        SharedPreferences sharedPreferences = null;
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(getPrefFileKs(),
                    Context.MODE_PRIVATE);

        }
        return sharedPreferences;
    }


    private static void putString(Context context, String key, String value) {
        SharedPreferences settings = getPreferences(context);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in the same process sees the new value.
            editor.apply();
        }
    }

    private static String readString(Context context, String key) {
        // A missing entry reads as the empty string, never null.
        return readString(context, key, "");
    }

    private static String readString(Context context, String key, String defaultValue) {
        // This empty initial value is what a null context yields.
        String value = "";
        SharedPreferences settings = getPreferences(context);
        if (settings != null) {
            value = settings.getString(key, defaultValue);
        }
        return value;
    }

    private static void removeKey(Context context, String key) {
        SharedPreferences settings = getPreferences(context);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            // Removal also uses apply, so a read right after it already sees the default.
            editor.apply();
        }
    }

    public static void setKgpwd(Context context, String value) {
        putString(context, KGPWD_KEY, value);
    }

    public static String getKgpwd(Context context) {
        return readString(context, KGPWD_KEY);
    }
}
