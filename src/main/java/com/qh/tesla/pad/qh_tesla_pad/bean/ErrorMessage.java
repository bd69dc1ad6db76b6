/*
 * Stores the description and exception strings of a server error, with field names matching the
 * JSON keys. The error key has no field of its own in this class.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * Error body of the server: {"error", "error_description", "exception"}.
 */
public class ErrorMessage {

    private String error_description;
    private String exception;

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
