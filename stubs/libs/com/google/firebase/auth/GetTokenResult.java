// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) under this Maven/Robolectric
// build, where that library is not served. No sign-in service is rebuilt: nobody is ever signed in
// unless a test sets a user through FirebaseAuth's *ForTesting hooks. Tasks are the real
// com.google.android.gms:play-services-tasks ones.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {
    @Nullable private final String token;

    public GetTokenResult(@Nullable String token) {
        this.token = token;
    }

    /** The Firebase ID token, or null. */
    @Nullable
    public String getToken() {
        return token;
    }
}
