/*
 * Adapts InputEditSingleLineView.onCompleteDefault to a Kotlin one-argument function: invoke casts
 * its argument to String and returns that method's result.
 */
package com.calrofen.common.ui.view;

import kotlin.jvm.functions.Function1;

public final class SingleLineInputValidator implements Function1 {
    public SingleLineInputValidator() {
    }

    @Override
    public final Object invoke(Object text) {
        return InputEditSingleLineView.onCompleteDefault((String) text);
    }

    public SingleLineInputValidator(int unused) {
    }
}
