// Stand-in for the Facebook SDK (an AAR tree; its app is not here): hands each activity result to the callback registered for its request code: RESULT_OK
// to onSuccess, RESULT_CANCELED to onCancel, anything else to onError.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // Makes a successful result from the result's data, or throws FacebookException.
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private static class Registration<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            RESULT result;
            try {
                if (resultCode != Activity.RESULT_OK) {
                    throw new FacebookException("activity ended with result " + resultCode);
                }
                result = reader.read(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }
}
