// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) under this Maven/Robolectric
// build, where that library is not served. No sign-in service is rebuilt: nobody is ever signed in
// unless a test sets a user through FirebaseAuth's *ForTesting hooks. Tasks are the real
// com.google.android.gms:play-services-tasks ones.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
