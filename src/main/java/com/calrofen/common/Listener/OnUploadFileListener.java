/*
 * Callback for a file upload: success delivers a URL string, while failure and completion do
 * nothing by default.
 */
package com.calrofen.common.Listener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OnUploadFileListener {
    /**
     * The URL is nullable, so handlers must check it before use.
     */
    void onSuccess(@Nullable String url);

    default void onFailed() {
    }

    default void onComplete() {
    }

    final class DefaultImpls {
        public static void onFailed(@NotNull OnUploadFileListener listener) {
        }

        public static void onComplete(@NotNull OnUploadFileListener listener) {
        }
    }
}
