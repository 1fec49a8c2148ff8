// Stand-in for the Facebook SDK (an AAR tree; its app is not here): a finished share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
