// Stand-in for XXPermissions' IPermission (com.github.getActivity:XXPermissions) under this
// Maven/Robolectric build, where that library is not served. Only what this app and the
// stand-in's own request code need.
package com.hjq.permissions.permission.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface IPermission {
    /** The permission's name, e.g. {@code android.permission.CAMERA}. */
    @NonNull
    String getPermissionName();

    boolean isGrantedPermission(@NonNull Context context);

    /** True when it is denied and the system will no longer show its prompt. */
    boolean isDoNotAskAgainPermission(@NonNull Activity activity);

    /** Runtime names to ask the system for on this SDK level; empty if granted through a settings page or not needed. */
    @NonNull
    List<String> getRequestPermissionNames();

    /** The settings page that grants it on this SDK level, or null when it is a runtime prompt. */
    @Nullable
    Intent getPermissionSettingIntent(@NonNull Context context);
}
