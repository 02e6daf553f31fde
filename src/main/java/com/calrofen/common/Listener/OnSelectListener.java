/*
 * Confirm and cancel callback where both methods do nothing by default, so implementers override
 * only what they need.
 */
package com.calrofen.common.Listener;

import org.jetbrains.annotations.NotNull;
public interface OnSelectListener {
    default void onConfirm() {
    }

    default void onCancel() {
    }

    final class DefaultImpls {
        public static void onConfirm(@NotNull OnSelectListener listener) {
        }

        public static void onCancel(@NotNull OnSelectListener listener) {
        }
    }
}
