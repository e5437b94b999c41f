/*
 * Builds RemoteViews for a given package from one of three fixed layouts: the autofill prompt, an
 * empty view, or the permission notice. Each call returns a new instance.
 */
package com.dradelix.app.vault.autofill;

import android.widget.RemoteViews;

import com.dradelix.app.R;

public final class RemoteViewFactory {

    public static RemoteViews createAutofillPromptView(String packageName) {
        return new RemoteViews(packageName, R.layout.layout_remote_view_autofill_prompt);
    }

    public static RemoteViews createEmptyView(String packageName) {
        return new RemoteViews(packageName, R.layout.empty_remote_view);
    }

    public static RemoteViews createMiPermissionView(String packageName) {
        return new RemoteViews(packageName, R.layout.mi_permission_remote_view);
    }
}
