// Stand-in for Google Mobile Ads (an ad service, not here): the state of initialisation.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{ready}";
    }
}
