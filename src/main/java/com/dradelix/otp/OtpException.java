package com.dradelix.otp;

/**
 * A one-time code could not be made, for example because the secret is not valid Base32.
 * Unchecked, so that code getters can be called from views without a try block.
 */
public class OtpException extends RuntimeException {
    public OtpException(String message) {
        super(message);
    }

    public OtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
