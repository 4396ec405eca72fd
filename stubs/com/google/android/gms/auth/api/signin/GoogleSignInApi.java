// Stand-in for the Google Sign-In API: an account name in the answer signs that account in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Success hangs only on the test-set account-name extra here.
        String name = data == null ? null : data.getStringExtra(GoogleSignInResult.EXTRA_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            String message = data == null ? null : data.getStringExtra(GoogleSignInResult.EXTRA_STATUS_MESSAGE);
            return new GoogleSignInResult(null, message);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(name);
        GoogleSignIn.remember(account);
        return new GoogleSignInResult(account, null);
    }
}
