// Stand-in for a Firebase Realtime Database path: updateChildren(map) merges fields in; value()
// reads a copy back (null when nothing was stored at this exact path).
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public void updateChildren(Map<String, Object> fields) {
        Map<String, Object> at = db.stored.get(path);
        if (at == null) db.stored.put(path, at = new HashMap<>());
        // Slashed keys stay flat fields here; Firebase writes them as deeper paths.
        at.putAll(fields);
    }

    public Map<String, Object> value() {
        Map<String, Object> at = db.stored.get(path);
        return at == null ? null : new HashMap<>(at);
    }
}
