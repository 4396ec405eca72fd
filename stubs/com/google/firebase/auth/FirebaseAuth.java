// Stand-in for Firebase Auth: one instance per running Application; signInAnonymously() fails
// while the device has no connected network.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.google.android.gms.tasks.Task;
import java.util.UUID;

public class FirebaseAuth {
    private static Object owner;
    private static FirebaseAuth instance;

    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        Object app = ActivityThread.currentApplication();
        // Each new Application starts signed out, so tests begin with no user; real Firebase keeps
        // the user across launches.
        if (owner != app) {
            owner = app;
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public String getUid() {
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInAnonymously() {
        NetworkInfo network = ((ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return new Task<>(false, null);
        user = new FirebaseUser(UUID.randomUUID().toString());
        return new Task<>(true, new AuthResult(user));
    }
}
