/*
 * Reports autofill capability through the platform AutofillManager and returns false on API levels
 * below 26 (O), where that class does not exist.
 */
package com.dradelix.util;

import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

public class AutofillUtils {
    public static boolean isAutofillSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        } else {
            // A null service is reported as false instead of causing an exception.
            AutofillManager afm = context.getSystemService(AutofillManager.class);
            if (afm == null) {
                return false;
            } else {
                return afm.isAutofillSupported();
            }
        }
    }

    public static boolean hasEnabledAutofillServices(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        } else {
            AutofillManager afm = context.getSystemService(AutofillManager.class);
            if (afm == null) {
                return false;
            } else {
                return afm.hasEnabledAutofillServices();
            }
        }
    }
}
