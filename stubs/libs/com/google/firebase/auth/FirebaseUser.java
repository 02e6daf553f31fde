// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) under this Maven/Robolectric
// build, where that library is not served. No sign-in service is rebuilt: nobody is ever signed in
// unless a test sets a user through FirebaseAuth's *ForTesting hooks. Tasks are the real
// com.google.android.gms:play-services-tasks ones.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseUser {
    @NonNull
    public abstract String getUid();

    @Nullable
    public abstract String getEmail();

    /** The user's Firebase ID token. */
    @NonNull
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    /**
     * Test hook: a user with the given fields. Its getIdToken yields {@code idToken}, or fails when
     * that is null. Only a test's own call makes one; hand it to FirebaseAuth's test hooks.
     */
    @NonNull
    public static FirebaseUser createForTesting(@NonNull String uid, @Nullable String email, @Nullable String idToken) {
        return new FirebaseUser() {
            @NonNull @Override public String getUid() { return uid; }

            @Nullable @Override public String getEmail() { return email; }

            @NonNull @Override public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
                return idToken == null
                        ? Tasks.forException(new FirebaseAuthException("ERROR_USER_TOKEN_EXPIRED", "No ID token for this user"))
                        : Tasks.forResult(new GetTokenResult(idToken));
            }
        };
    }
}
