// Stand-in for XXPermissions' OnPermissionCallback (com.github.getActivity:XXPermissions) under
// this Maven/Robolectric build, where that library is not served. Only what this app calls.
package com.hjq.permissions;

import androidx.annotation.NonNull;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/** Receives the outcome of {@link XXPermissions#request}: every asked permission is in exactly one list. */
public interface OnPermissionCallback {
    void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList);
}
