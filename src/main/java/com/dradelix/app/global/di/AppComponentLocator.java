package com.dradelix.app.global.di;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Returns the library's per-context manager typed as {@link AppRequestManager}.
 */

public final class AppComponentLocator {

    public static AppRequestManager resolveAppComponent(Context context) {
        // The cast throws ClassCastException if the returned object is not an AppRequestManager.
        return ((AppRequestManager) Glide.with(context));
    }

}
