/*
 * Wraps LineHomeNotifyView.defaultNotifyClick as a Kotlin no-argument function returning that
 * method's result; the int constructor ignores its argument.
 */
package com.calrofen.common.ui.view;

import kotlin.jvm.functions.Function0;

public final class LineHomeNotifyClickSupplier implements Function0 {
    public LineHomeNotifyClickSupplier() {
    }

    @Override
    public final Object invoke() {
        return LineHomeNotifyView.defaultNotifyClick();
    }

    public LineHomeNotifyClickSupplier(int unused) {
    }
}
