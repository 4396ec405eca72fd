// Stand-in for Google Sign-In options: q is the one set the app asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions q = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
