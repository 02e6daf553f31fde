// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) under this Maven/Robolectric
// build, where that library is not served. No sign-in service is rebuilt: nobody is ever signed in
// unless a test sets a user through FirebaseAuth's *ForTesting hooks. Tasks are the real
// com.google.android.gms:play-services-tasks ones.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    @Nullable private FirebaseUser currentUser;
    @Nullable private FirebaseUser signInUserForTesting;

    private FirebaseAuth() {}

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null; always null unless a test hook put a user there. */
    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails with a FirebaseAuthException, as there is no sign-in service in this build, unless a
     * test set a user with {@link #setSignInUserForTesting}: then that user becomes current.
     */
    @NonNull
    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (credential == null) throw new IllegalArgumentException("credential must not be null");
        final FirebaseUser user = signInUserForTesting;
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INTERNAL_ERROR",
                    "No Firebase sign-in service in this build"));
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Test hook: the user that later signInWithCredential calls sign in; null makes them fail again. */
    @VisibleForTesting
    public synchronized void setSignInUserForTesting(@Nullable FirebaseUser user) {
        signInUserForTesting = user;
    }

    /** Test hook: sets (or with null clears) the current user directly. */
    @VisibleForTesting
    public synchronized void setCurrentUserForTesting(@Nullable FirebaseUser user) {
        currentUser = user;
    }
}
