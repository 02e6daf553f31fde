/*
 * Wraps LineBloodSugarNumView.defaultSeeLongAction as a Kotlin no-argument function that returns
 * that method's result; the int constructor ignores its argument.
 */
package com.calrofen.common.ui.view;

import kotlin.jvm.functions.Function0;

public final class LineBloodSugarNumSecondSupplier implements Function0 {
    public LineBloodSugarNumSecondSupplier() {
    }

    @Override
    public final Object invoke() {
        return LineBloodSugarNumView.defaultSeeLongAction();
    }

    public LineBloodSugarNumSecondSupplier(int unused) {
    }
}
