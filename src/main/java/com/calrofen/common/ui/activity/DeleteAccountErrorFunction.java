/*
 * Adapts DeleteAccountActivity.onGoogleSignOutError to a Kotlin one-argument function: invoke
 * casts its argument to Exception and returns that method's result, and the int constructor
 * ignores its argument.
 */
package com.calrofen.common.ui.activity;

import kotlin.jvm.functions.Function1;

public final class DeleteAccountErrorFunction implements Function1 {
    public DeleteAccountErrorFunction() {
    }

    @Override
    public final Object invoke(Object exception) {
        return DeleteAccountActivity.onGoogleSignOutError((Exception) exception);
    }

    public DeleteAccountErrorFunction(int unused) {
    }
}
