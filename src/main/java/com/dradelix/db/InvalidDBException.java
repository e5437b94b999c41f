package com.dradelix.db;

/**
 * The file is not a database this model can read, or reading it failed.
 */
public class InvalidDBException extends Exception {

    public InvalidDBException(String message) {
        super(message);
    }

    public InvalidDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
