// Stand-in for Google Play services' advertising id client (an AAR tree; Play services are not
// here): one id for the device, made on first use.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private static String deviceId;

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return new Info(deviceId);
    }
}
