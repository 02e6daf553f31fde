/*
 * Mutable holder of one nullable file string, which stays null until it is set.
 */
package com.calrofen.common.entity;

import org.jetbrains.annotations.Nullable;

public final class UploadEntity {
    @Nullable
    private String file;

    @Nullable
    public final String getFile() {
        return this.file;
    }

    public final void setFile(@Nullable String file) {
        this.file = file;
    }
}
