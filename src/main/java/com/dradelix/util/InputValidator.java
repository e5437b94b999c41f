package com.dradelix.util;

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
}
