/*
 * Adapts InputEditVerificationCodeView.onCompleteDefault to a Kotlin one-argument function: invoke
 * casts its argument to String and returns that method's result.
 */
package com.calrofen.common.ui.view;

import kotlin.jvm.functions.Function1;

public final class VerificationCodeInputValidator implements Function1 {
    public VerificationCodeInputValidator() {
    }

    @Override
    public final Object invoke(Object text) {
        return InputEditVerificationCodeView.onCompleteDefault((String) text);
    }

    public VerificationCodeInputValidator(int unused) {
    }
}
