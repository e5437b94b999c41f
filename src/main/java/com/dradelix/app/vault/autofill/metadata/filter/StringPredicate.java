/*
 * A single-method test of whether a string value is accepted, usable as a lambda target.
 */
package com.dradelix.app.vault.autofill.metadata.filter;

public interface StringPredicate {
    boolean matches(String value);
}
