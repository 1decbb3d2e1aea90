// Replacement for Fast Android Networking's request error (not served here): a failed call, an HTTP
// error status or a body that is not the JSON asked for.
package com.androidnetworking.error;

/**
 * No error code, body or detail getters here, unlike the library's ANError.
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
