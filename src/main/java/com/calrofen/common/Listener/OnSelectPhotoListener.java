/*
 * Callback for picking a photo source: camera and existing photo must be handled, while cancel
 * does nothing by default.
 */
package com.calrofen.common.Listener;

import org.jetbrains.annotations.NotNull;

public interface OnSelectPhotoListener {
    void onCamera();

    void onSelectPhoto();

    default void onCancel() {
    }

    final class DefaultImpls {
        public static void onCancel(@NotNull OnSelectPhotoListener listener) {
        }
    }
}
