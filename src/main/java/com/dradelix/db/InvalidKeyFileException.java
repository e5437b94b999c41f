package com.dradelix.db;

/**
 * A key file was given; vaults are keyed by password only.
 */
public class InvalidKeyFileException extends InvalidDBException {

    public InvalidKeyFileException(String message) {
        super(message);
    }
}
