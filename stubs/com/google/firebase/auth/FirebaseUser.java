// Stand-in for a Firebase user: g3() is its uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String g3() {
        return uid;
    }
}
