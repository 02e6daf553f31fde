/*
 * Serializable, read-only holder of a long date and a list of blood sugar entries, which Gson
 * fills from the JSON key "data".
 */
package com.calrofen.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class BloodSugarMultiDayLineEntity implements Serializable {
    /**
     * Stays null if the JSON has no "data" key.
     */
    @Nullable
    @SerializedName("data")
    private List<BloodSugarEntity> bloodSugarData;
    private long date;

    @Nullable
    public final List<BloodSugarEntity> getBloodSugarData() {
        return this.bloodSugarData;
    }

    public final long getDate() {
        return this.date;
    }
}
