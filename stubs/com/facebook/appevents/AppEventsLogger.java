// Stand-in for the Facebook SDK (an AAR tree; its app is not here): the app events logger. It logs and keeps the events it is given; nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> loggedEvents = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        String event = eventName + " " + parameters;
        Log.i("AppEventsLogger", event);
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
    }

    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
