// Stand-in for Google Sign-In (a sign-in service, not here): a failed call, with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(statusCode + ": the call failed");
    }
}
