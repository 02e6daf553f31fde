/*
 * Callback for an operation's result: success must be handled, while failure is optional and
 * ignored by default.
 */
package com.calrofen.common.Listener;

import org.jetbrains.annotations.NotNull;

public interface OnOperateStateListener {
    void onSuccess();

    default void onFail() {
    }

    final class DefaultImpls {
        public static void onFail(@NotNull OnOperateStateListener listener) {
        }
    }
}
