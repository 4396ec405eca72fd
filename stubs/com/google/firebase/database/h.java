// Stand-in for the Firebase Realtime Database: one in-memory database per running Application.
package com.google.firebase.database;

import android.app.ActivityThread;
import java.util.HashMap;
import java.util.Map;

public class h {
    private static Object owner;
    private static h instance;

    final Map<String, Map<String, Object>> stored = new HashMap<>();

    private h() {
    }

    public static synchronized h b() {
        Object app = ActivityThread.currentApplication();
        if (owner != app) {
            owner = app;
            instance = new h();
        }
        return instance;
    }

    public DatabaseReference a(String path) {
        return new DatabaseReference(this, path);
    }
}
