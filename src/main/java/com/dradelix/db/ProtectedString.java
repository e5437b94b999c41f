package com.dradelix.db;

/**
 * One string field of a vault entry. A protected value is written encrypted inside the KDBX file
 * (the inner stream cipher); toString gives the plain value.
 */
public class ProtectedString {

    private final boolean protect;

    private final String value;

    public ProtectedString(boolean protect, String value) {
        this.protect = protect;
        this.value = value == null ? "" : value;
    }

    public boolean isProtected() {
        return protect;
    }

    @Override
    public String toString() {
        return value;
    }
}
