// Stand-in for the Facebook SDK (an AAR tree; its app is not here): the SDK's settings.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean debugEnabled;
    private static boolean autoLogAppEventsEnabled;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
