// Stand-in for the Facebook SDK (an AAR tree; its app is not here): the SDK's settings, which have
// nothing to act on here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
