// Stand-in for Google Sign-In: remembers the signed-in account (per running Application).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;

public class GoogleSignIn {
    private static Object owner;
    private static GoogleSignInAccount account;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return remembered();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    static synchronized GoogleSignInAccount remembered() {
        Object app = ActivityThread.currentApplication();
        // Reset per new Application, so each test starts signed out; the real account persists.
        if (owner != app) {
            owner = app;
            account = null;
        }
        return account;
    }

    static synchronized void remember(GoogleSignInAccount signedIn) {
        remembered();
        account = signedIn;
    }
}
