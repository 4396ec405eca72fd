// Stand-in for the Firebase Realtime Database: one in-memory database per running Application.
package com.google.firebase.database;

import android.app.ActivityThread;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static Object owner;
    private static FirebaseDatabase instance;

    final Map<String, Map<String, Object>> stored = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object app = ActivityThread.currentApplication();
        // Each new Application gets an empty database, unlike the server-kept real one.
        if (owner != app) {
            owner = app;
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
