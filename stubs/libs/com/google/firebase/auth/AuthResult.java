// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) under this Maven/Robolectric
// build, where that library is not served. No sign-in service is rebuilt: nobody is ever signed in
// unless a test sets a user through FirebaseAuth's *ForTesting hooks. Tasks are the real
// com.google.android.gms:play-services-tasks ones.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/** The outcome of a successful sign-in. */
public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
