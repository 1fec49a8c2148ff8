// Stand-in for Google Mobile Ads (an ad service, not here): an ad's load error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
