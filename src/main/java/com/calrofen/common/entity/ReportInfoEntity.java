/*
 * Report record with snake_case fields holding device and sensor details, coverage and total
 * strings, an envelope and an end time. Only coverage, end time, envelope and total have setters;
 * the rest are read-only. The sensor start time has two getters, one raw and one shifted.
 */
package com.calrofen.common.entity;

import org.jetbrains.annotations.Nullable;

public final class ReportInfoEntity {
    @Nullable
    private String coverage;
    @Nullable
    private String device_name;
    private long end_time;
    @Nullable
    private BloodSugarMultiDayEnvelopeEntity envelope;
    private int id;
    @Nullable
    private String report_url;
    private long sensor_start_time;
    @Nullable
    private String sn;
    @Nullable
    private String total;

    @Nullable
    public final String getCoverage() {
        return this.coverage;
    }

    @Nullable
    public final String getDevice_name() {
        return this.device_name;
    }

    public final long getEnd_time() {
        return this.end_time;
    }

    @Nullable
    public final BloodSugarMultiDayEnvelopeEntity getEnvelope() {
        return this.envelope;
    }

    public final int getId() {
        return this.id;
    }

    @Nullable
    public final String getReport_url() {
        return this.report_url;
    }

    /**
     * Adds 60 * 60 = 3600 to the stored value, e.g. 1000 becomes 4600, in whatever unit the field
     * holds.
     */
    public final long getSensorStartTime() {
        return this.sensor_start_time + (long) 60 * 60;
    }

    /**
     * Returns the stored start time without the 3600 offset.
     */
    public final long getSensorStartTimeNormal() {
        return this.sensor_start_time;
    }

    @Nullable
    public final String getSn() {
        return this.sn;
    }

    @Nullable
    public final String getTotal() {
        return this.total;
    }

    public final void setCoverage(@Nullable String coverage) {
        this.coverage = coverage;
    }

    public final void setEnd_time(long endTime) {
        this.end_time = endTime;
    }

    public final void setEnvelope(@Nullable BloodSugarMultiDayEnvelopeEntity envelope) {
        this.envelope = envelope;
    }

    public final void setTotal(@Nullable String total) {
        this.total = total;
    }
}
