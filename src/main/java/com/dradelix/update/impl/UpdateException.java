/*
 * Unchecked exception that carries a numeric error code alongside its message; callers read the
 * code through getErrorCode.
 */
package com.dradelix.update.impl;

public class UpdateException extends RuntimeException {

    private int errorCode;
    private String message;

    public UpdateException(int code, String message) {
        super(message);
        this.errorCode = code;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
