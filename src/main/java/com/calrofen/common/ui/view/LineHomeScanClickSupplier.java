/*
 * Wraps LineHomeNotifyView.defaultScanQRCodeClick as a Kotlin no-argument function returning that
 * method's result; the int constructor ignores its argument.
 */
package com.calrofen.common.ui.view;

import kotlin.jvm.functions.Function0;

public final class LineHomeScanClickSupplier implements Function0 {
    public LineHomeScanClickSupplier() {
    }

    @Override
    public final Object invoke() {
        return LineHomeNotifyView.defaultScanQRCodeClick();
    }

    public LineHomeScanClickSupplier(int unused) {
    }
}
