/*
 * Wraps a cause throwable together with an integer status code that callers read back through
 * getStatusCode.
 */
package com.soldanix.callbacks.error;

public class ErrorEntity extends Throwable {

    private int statusCode;

    public ErrorEntity(Throwable cause, int statusCode) {
        super(cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
