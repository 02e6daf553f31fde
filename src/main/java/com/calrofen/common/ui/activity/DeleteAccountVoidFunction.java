/*
 * Wraps DeleteAccountActivity.onGoogleSignOutDone as a Kotlin no-argument function whose invoke
 * returns that method's result; the int constructor ignores its argument.
 */
package com.calrofen.common.ui.activity;

import kotlin.jvm.functions.Function0;

public final class DeleteAccountVoidFunction implements Function0 {
    public DeleteAccountVoidFunction() {
    }

    @Override
    public final Object invoke() {
        return DeleteAccountActivity.onGoogleSignOutDone();
    }

    public DeleteAccountVoidFunction(int unused) {
    }
}
