package com.calrofen.common.Listener;

import annotations.NotNull;

public interface OnSelectListener {
    void onConfirm();

    void onCancel();

    /**
     * No-op bodies that implementers can delegate to for either callback.
     */
    final class DefaultImpls {
        public static void onConfirm(@NotNull OnSelectListener listener) {
        }

        public static void onCancel(@NotNull OnSelectListener listener) {
        }
    }
}
