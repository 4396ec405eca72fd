// Stand-in for the Google Sign-In client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.remembered();
        return new Task<>(account != null, account);
    }

    public Intent getSignInIntent() {
        // Opens no sign-in screen; tests answer it.
        return new Intent("stub.google.signin.SIGN_IN");
    }
}
