/*
 * Unchecked exception with no message that carries the HTTP response code given at construction,
 * readable through getResponseCode.
 */
package com.calretor.domus3d360.utilities;

public class HttpRetryException extends RuntimeException {

    private int responseCode;

    public HttpRetryException(int responseCode) {
        super();
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
