// Stand-in for XXPermissions (com.github.getActivity:XXPermissions) under this Maven/Robolectric
// build, where that library is not served. Only the members this app calls. A request runs on a
// small invisible androidx Fragment (PermissionRequestFragment) added to the activity.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static boolean checkMode;

    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    @NonNull
    public static XXPermissions with(@NonNull Context context) {
        return new XXPermissions(context);
    }

    /** When on, {@link #request} throws if a runtime permission it would ask for is missing from the manifest. */
    public static void setCheckMode(boolean enabled) {
        checkMode = enabled;
    }

    @NonNull
    public XXPermissions permission(@NonNull IPermission permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    public static boolean isGrantedPermissions(@NonNull Context context, @NonNull List<IPermission> permissions) {
        for (IPermission p : permissions) {
            if (!p.isGrantedPermission(context)) return false;
        }
        return true;
    }

    public static boolean isDoNotAskAgainPermission(@NonNull Activity activity, @NonNull IPermission permission) {
        return permission.isDoNotAskAgainPermission(activity);
    }

    /**
     * Asks for every permission not yet granted and then calls {@code callback} once on the main
     * thread. When all are already granted, or there is no usable FragmentActivity to ask from,
     * it answers at once from the current state.
     */
    public void request(@NonNull OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("The requested permission cannot be empty");
        }
        List<IPermission> asked = new ArrayList<>(permissions);
        if (checkMode) checkManifest(asked);
        FragmentActivity activity = findActivity(context);
        if (isGrantedPermissions(context, asked) || activity == null
                || activity.isFinishing() || activity.isDestroyed()) {
            deliver(context, asked, callback);
            return;
        }
        PermissionRequestFragment.start(activity, asked, callback);
    }

    /** Splits {@code asked} by the current grant state and hands both lists to the callback. */
    private static void deliver(Context context, List<IPermission> asked, OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : asked) {
            (p.isGrantedPermission(context) ? granted : denied).add(p);
        }
        callback.onResult(granted, denied);
    }

    @Nullable
    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) return (FragmentActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void checkManifest(List<IPermission> asked) {
        List<String> declared;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions == null
                    ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        for (IPermission p : asked) {
            for (String name : p.getRequestPermissionNames()) {
                if (!declared.contains(name)) {
                    throw new IllegalStateException("Please register " + name + " in AndroidManifest.xml");
                }
            }
        }
    }
}
