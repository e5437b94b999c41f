package com.dradelix.otp;

/**
 * An otpauth:// string is malformed or holds a value out of range.
 */
public class OtpParseException extends OtpException {
    public OtpParseException(String message) {
        super(message);
    }
}
