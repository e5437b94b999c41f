package com.dradelix.db;

/**
 * Writing the database file failed.
 */
public class PwDbOutputException extends Exception {

    public PwDbOutputException(Throwable cause) {
        super(cause);
    }
}
