/*
 * Checked exception thrown while base32 decoding; only code in this package can construct it.
 */
package com.dradelix.codec;

public class Base32DecodingException extends Exception {
    Base32DecodingException(String message) {
        super(message);
    }
}
