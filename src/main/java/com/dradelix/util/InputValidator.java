package com.dradelix.util;

import android.util.Patterns;

/**
 * Checks on text that the user or the stores hand in.
 */
public class InputValidator {

    /**
     * True for text that holds something other than white space.
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * True for a whole e-mail address such as "name@example.com", with no white space around it.
     */
    public static boolean isValidEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
