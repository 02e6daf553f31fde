/*
 * Wraps LineBloodSugarNumView.defaultSeeClickAction as a Kotlin no-argument function returning
 * that method's result; the int constructor ignores its argument.
 */
package com.calrofen.common.ui.view;

import kotlin.jvm.functions.Function0;

public final class LineBloodSugarNumFirstSupplier implements Function0 {
    public LineBloodSugarNumFirstSupplier() {
    }

    @Override
    public final Object invoke() {
        return LineBloodSugarNumView.defaultSeeClickAction();
    }

    public LineBloodSugarNumFirstSupplier(int unused) {
    }
}
