// Stand-in for the Kochava tracker SDK (an AAR tree): sends events. Here they are logged and kept; nothing is sent.
package com.kochava.tracker.events;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Events {

    private static final Events instance = new Events();
    private final List<String> sent = new ArrayList<>();

    public static Events getInstance() {
        return instance;
    }

    public void sendWithString(String name, String data) {
        keep(name + " " + data);
    }

    synchronized void keep(String event) {
        Log.i("Kochava", "event " + event);
        sent.add(event);
    }

    public synchronized List<String> getSentEvents() {
        return new ArrayList<>(sent);
    }
}
