package com.dradelix.app.vault.autofill.hint.match;

/**
 * A matcher to check if field can match given hint.
 */
public interface FieldMatcher {

    /**
     * @param text Text used for match hint.
     * @param hint The hint which need be matched by text.
     * @return true if match hint, otherwise false.
     */
    boolean matches(String text, String hint);

}
