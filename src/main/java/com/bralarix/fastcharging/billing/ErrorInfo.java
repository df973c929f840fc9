package com.bralarix.fastcharging.billing;

/**
 * The outcome of a billing call: a response code (0 = OK) and a readable message.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success. Any other value, negative ones included, is a failure.
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
