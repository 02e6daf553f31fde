/*
 * Callback for a date selection outcome (one date, a start and end range, or cancellation), where
 * every method does nothing by default.
 */
package com.calrofen.common.Listener;

import org.jetbrains.annotations.NotNull;

public interface OnSelectDateListener {

    default void onSelectDaySingle(long date) {
    }

    default void onSelectDayMultiple(long start, long end) {
    }

    default void onCancel() {
    }

    /**
     * Static no-op helpers that match each default method and take the listener as their first
     * argument, which they ignore.
     */
    final class DefaultImpls {
        public static void onSelectDaySingle(@NotNull OnSelectDateListener listener, long date) {
        }

        public static void onSelectDayMultiple(@NotNull OnSelectDateListener listener, long start, long end) {
        }

        public static void onCancel(@NotNull OnSelectDateListener listener) {
        }
    }
}
