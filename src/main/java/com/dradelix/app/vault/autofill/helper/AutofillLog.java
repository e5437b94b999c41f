/*
 * Offers static logging helpers gated by one mutable global level, plus a shared matcher that
 * compares a view node's autofill id with an arbitrary object.
 */
package com.dradelix.app.vault.autofill.helper;

import android.app.assist.AssistStructure;
import android.util.Log;

public final class AutofillLog {

    public enum LogLevel {
        Off,
        Debug,
        Verbose
    }

    public static final AutofillIdMatcher idMatcher = (AssistStructure.ViewNode vn, Object o) -> matchesAutofillId(vn, o);

    /**
     * Defaults to Verbose, so debug output is on until something sets Off.
     */
    public static LogLevel logLevel = LogLevel.Verbose;

    private static boolean matchesAutofillId(AssistStructure.ViewNode vn, Object o) {
        // The argument o must be non-null because equals is called on it.
        return o.equals(vn.getAutofillId());
    }

    public interface AutofillIdMatcher {
        boolean matches(AssistStructure.ViewNode node, Object o);
    }


    public static void debug(String format, Object... args) {
        if ( !isLoggable() )
            return;
        Log.d("AutofillSample", String.format(format, args));
    }

    public static boolean isLoggable() {
        // Relies on the enum's declaration order: Debug and Verbose pass, Off fails.
        return logLevel.ordinal() >= LogLevel.Debug.ordinal();
    }

    public static void warn(Throwable e, String format, Object... args) {
        // Unlike debug, warnings are written regardless of logLevel.
        Log.w("AutofillSample", String.format(format, args), e);
    }


}
