/*
 * Mutable payload pairing an int device id with a nullable list of blood sugar entries; setList
 * stores the given list reference as it is.
 */
package com.calrofen.common.entity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class SyncBloodSugarEntity {
    private int device_id;
    @Nullable
    private List<BloodSugarEntity> list;

    public final int getDevice_id() {
        return this.device_id;
    }

    @Nullable
    public final List<BloodSugarEntity> getList() {
        return this.list;
    }

    public final void setDevice_id(int deviceId) {
        this.device_id = deviceId;
    }

    public final void setList(@Nullable List<BloodSugarEntity> list) {
        this.list = list;
    }
}
