// Stand-in for firebase-auth's FirebaseUser (not served): only the member the app calls.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getEmail();
}
