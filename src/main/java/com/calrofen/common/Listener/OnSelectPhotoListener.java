package com.calrofen.common.Listener;

import annotations.NotNull;

public interface OnSelectPhotoListener {
    void onCamera();

    void onSelectPhoto();

    void onCancel();

    /**
     * Only onCancel has a no-op body; both selection callbacks must be implemented.
     */
    final class DefaultImpls {
        public static void onCancel(@NotNull OnSelectPhotoListener listener) {
        }
    }
}
