package com.dradelix.db;

/**
 * The database could not be decrypted with the given password.
 */
public class InvalidPasswordException extends InvalidDBException {

    public InvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
