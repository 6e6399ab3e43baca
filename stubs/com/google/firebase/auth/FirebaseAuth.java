// Stand-in for firebase-auth (not served): sign-in is not rebuilt; with no signed-in user getCurrentUser() is null.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        mListeners.add(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Drops the current user and tells every listener. */
    public void signOut() {
        mCurrentUser = null;
        for (AuthStateListener listener : new ArrayList<>(mListeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
