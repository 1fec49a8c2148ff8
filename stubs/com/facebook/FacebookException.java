// Stand-in for the Facebook SDK (an AAR tree; its app is not here): its error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
