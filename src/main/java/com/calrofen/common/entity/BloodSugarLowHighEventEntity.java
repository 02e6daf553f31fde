/*
 * Serializable holder for a high and a low float value, both 0 until set.
 */
package com.calrofen.common.entity;

import java.io.Serializable;

public final class BloodSugarLowHighEventEntity implements Serializable {
    private float high;
    private float low;

    public final float getHigh() {
        return this.high;
    }

    public final float getLow() {
        return this.low;
    }

    public final void setHigh(float high) {
        this.high = high;
    }

    public final void setLow(float low) {
        this.low = low;
    }
}
