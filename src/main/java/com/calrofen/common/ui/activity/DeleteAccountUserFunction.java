/*
 * Adapts DeleteAccountActivity.onGoogleUserSignedOut to a Kotlin one-argument function: invoke
 * casts its argument to FirebaseUser and returns whatever that method returns, and the int
 * constructor ignores its argument.
 */
package com.calrofen.common.ui.activity;

import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.functions.Function1;

public final class DeleteAccountUserFunction implements Function1 {
    public DeleteAccountUserFunction() {
    }

    @Override
    public final Object invoke(Object user) {
        return DeleteAccountActivity.onGoogleUserSignedOut((FirebaseUser) user);
    }

    public DeleteAccountUserFunction(int unused) {
    }
}
