// Stand-in for a Google Sign-In result; the extras name what the sign-in screen's answer carries.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    public static final String EXTRA_ACCOUNT_NAME = "stub.google.signin.ACCOUNT_NAME";
    public static final String EXTRA_STATUS_MESSAGE = "stub.google.signin.STATUS_MESSAGE";

    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, String statusMessage) {
        this.account = account;
        this.status = new Status(statusMessage);
    }

    public boolean isSuccess() {
        // Success here is just having an account; the real result checks its status.
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
