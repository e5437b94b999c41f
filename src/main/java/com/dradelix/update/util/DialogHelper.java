/*
 * Shows and dismisses dialogs only after finding the activity behind the dialog's context and
 * checking that it can still take the dialog.
 */
package com.dradelix.update.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

public class DialogHelper {

    public static void showSafely(Dialog dialog) {
        // Null dialogs and dialogs already showing are ignored, so repeated calls show the dialog
        // only once.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(dialog);
        if (!ActivityUtils.isUsable(activity)) {
            UpdateLogger.debug("Dialog shown failed:%s", "The Dialog bind's Activity was recycled or finished!");
            return;
        }
        dialog.show();
    }

    private static Activity findActivity(Dialog dialog) {
        Context contxt = dialog.getContext();
        // Unwraps ContextThemeWrapper layers until an Activity is reached; any other kind of
        // context yields null.
        while (!(contxt instanceof Activity)) {
            if (!(contxt instanceof ContextThemeWrapper)) {
                return null;
            }
            contxt = ((ContextThemeWrapper) contxt).getBaseContext();
        }
        return (Activity) contxt;
    }

    public static void dismissSafely(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(dialog);
        // Dismissal needs only a found activity that is not finishing, a looser test than
        // ActivityUtils.isUsable. A dialog whose context leads to no activity stays shown.
        if (activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
