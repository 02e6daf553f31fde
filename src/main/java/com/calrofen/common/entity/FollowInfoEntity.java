/*
 * Record for one follow entry as Gson maps it from JSON, with several snake_case keys mapped onto
 * camelCase fields. Importance is kept as a string flag where only "1" counts as important:
 * checkImportant tests it, the boolean setter writes "1" or "0", and the string setter stores any
 * value. isImportant returns the raw string, not a boolean.
 */
package com.calrofen.common.entity;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class FollowInfoEntity {
    /**
     * Has no SerializedName, so Gson maps it from the key create_time as named.
     */
    private long create_time;
    @Nullable
    @SerializedName("follow_note")
    private String followNote;
    @Nullable
    private String id;
    @Nullable
    @SerializedName("is_important")
    private String isImportant;
    private int status;
    @Nullable
    @SerializedName("user_info")
    private UserEntity userInfo;
    @Nullable
    @SerializedName("user_note")
    private String userNote;

    /**
     * Null, "0", "true" or any other text gives false; only an exact "1" gives true.
     */
    public final boolean checkImportant() {
        return "1".equals(this.isImportant);
    }

    public final long getCreate_time() {
        return this.create_time;
    }

    @Nullable
    public final String getFollowNote() {
        return this.followNote;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    public final int getStatus() {
        return this.status;
    }

    @Nullable
    public final UserEntity getUserInfo() {
        return this.userInfo;
    }

    @Nullable
    public final String getUserNote() {
        return this.userNote;
    }

    @Nullable
    public final String isImportant() {
        return this.isImportant;
    }

    public final void setCreate_time(long createTime) {
        this.create_time = createTime;
    }

    public final void setFollowNote(@Nullable String followNote) {
        this.followNote = followNote;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setImportant(@Nullable String isImportant) {
        this.isImportant = isImportant;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setUserInfo(@Nullable UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public final void setUserNote(@Nullable String userNote) {
        this.userNote = userNote;
    }

    /**
     * setImportant(true) stores "1" and setImportant(false) stores "0", so checkImportant gives
     * back the same boolean.
     */
    public final void setImportant(boolean important) {
        this.isImportant = important ? "1" : "0";
    }
}
