// Stand-in for the Kochava tracker SDK (an AAR tree): the tracker. Starting it makes the device id; nothing is sent.
package com.kochava.tracker;

import android.content.Context;
import android.util.Log;

import com.kochava.tracker.log.LogLevel;

import java.util.UUID;

public class Tracker {

    private static final Tracker instance = new Tracker();
    private String deviceId = "";

    public static Tracker getInstance() {
        return instance;
    }

    public synchronized void startWithAppGuid(Context context, String appGuid) {
        if (deviceId.isEmpty()) {
            deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        }
        Log.i("Kochava", "started, app guid " + appGuid);
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }
}
