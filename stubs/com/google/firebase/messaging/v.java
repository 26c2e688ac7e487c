package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the obfuscated push message com.google.firebase.messaging.v (Firebase Messaging's
 * RemoteMessage in the app's shrunk build; not served by any registry). Only the members the SDK
 * calls: made from a Bundle, C() gives its data map, G0() an Intent carrying the data as extras.
 */
public class v {

    private final Bundle bundle;

    public v(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> C() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Intent G0() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }
}
