// Stand-in for XXPermissions' PermissionLists (com.github.getActivity:XXPermissions) under this
// Maven/Robolectric build, where that library is not served. Only the getters this app calls.
// Runtime permissions are checked with ContextCompat.checkSelfPermission; special ones with the
// matching system check, and they are granted through their settings page.
package com.hjq.permissions.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.Collections;
import java.util.List;

public final class PermissionLists {
    private PermissionLists() {}

    // Special permissions (settings page instead of a runtime prompt).
    private static final IPermission SYSTEM_ALERT_WINDOW = new Special(Manifest.permission.SYSTEM_ALERT_WINDOW);
    private static final IPermission IGNORE_BATTERY = new Special(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    /** Below Android 13 notifications are switched on in the app's notification settings. */
    private static final IPermission NOTIFICATIONS_SETTING = new Special(Manifest.permission.POST_NOTIFICATIONS);

    // Runtime permissions: name, first SDK level where it exists (below it the fallback decides; a
    // null fallback means granted), last SDK level where it has any effect (above it: granted).
    private static final IPermission CAMERA = new Runtime(Manifest.permission.CAMERA, 1, null);
    private static final IPermission FINE_LOCATION = new Runtime(Manifest.permission.ACCESS_FINE_LOCATION, 1, null);
    private static final IPermission COARSE_LOCATION = new Runtime(Manifest.permission.ACCESS_COARSE_LOCATION, 1, null);
    private static final IPermission BACKGROUND_LOCATION = new Runtime(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Build.VERSION_CODES.Q, FINE_LOCATION);
    private static final IPermission BLUETOOTH_SCAN = new Runtime(Manifest.permission.BLUETOOTH_SCAN, Build.VERSION_CODES.S, null);
    private static final IPermission BLUETOOTH_CONNECT = new Runtime(Manifest.permission.BLUETOOTH_CONNECT, Build.VERSION_CODES.S, null);
    private static final IPermission POST_NOTIFICATIONS = new Runtime(Manifest.permission.POST_NOTIFICATIONS, Build.VERSION_CODES.TIRAMISU, NOTIFICATIONS_SETTING);
    private static final IPermission READ_CALENDAR = new Runtime(Manifest.permission.READ_CALENDAR, 1, null);
    private static final IPermission WRITE_CALENDAR = new Runtime(Manifest.permission.WRITE_CALENDAR, 1, null);
    private static final IPermission READ_EXTERNAL_STORAGE = new Runtime(Manifest.permission.READ_EXTERNAL_STORAGE, 1, null);
    /** From Android 11 this permission grants nothing more, so it counts as granted there. */
    private static final IPermission WRITE_EXTERNAL_STORAGE = new Runtime(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, null, Build.VERSION_CODES.Q);
    private static final IPermission READ_MEDIA_IMAGES = new Runtime(Manifest.permission.READ_MEDIA_IMAGES, Build.VERSION_CODES.TIRAMISU, READ_EXTERNAL_STORAGE);
    private static final IPermission READ_MEDIA_VISUAL_USER_SELECTED = new Runtime(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Build.VERSION_CODES.UPSIDE_DOWN_CAKE, READ_MEDIA_IMAGES);

    @NonNull public static IPermission getAccessBackgroundLocationPermission() { return BACKGROUND_LOCATION; }
    @NonNull public static IPermission getAccessCoarseLocationPermission() { return COARSE_LOCATION; }
    @NonNull public static IPermission getAccessFineLocationPermission() { return FINE_LOCATION; }
    @NonNull public static IPermission getBluetoothConnectPermission() { return BLUETOOTH_CONNECT; }
    @NonNull public static IPermission getBluetoothScanPermission() { return BLUETOOTH_SCAN; }
    @NonNull public static IPermission getCameraPermission() { return CAMERA; }
    @NonNull public static IPermission getPostNotificationsPermission() { return POST_NOTIFICATIONS; }
    @NonNull public static IPermission getReadCalendarPermission() { return READ_CALENDAR; }
    @NonNull public static IPermission getReadExternalStoragePermission() { return READ_EXTERNAL_STORAGE; }
    @NonNull public static IPermission getReadMediaImagesPermission() { return READ_MEDIA_IMAGES; }
    @NonNull public static IPermission getReadMediaVisualUserSelectedPermission() { return READ_MEDIA_VISUAL_USER_SELECTED; }
    @NonNull public static IPermission getRequestIgnoreBatteryOptimizationsPermission() { return IGNORE_BATTERY; }
    @NonNull public static IPermission getSystemAlertWindowPermission() { return SYSTEM_ALERT_WINDOW; }
    @NonNull public static IPermission getWriteCalendarPermission() { return WRITE_CALENDAR; }
    @NonNull public static IPermission getWriteExternalStoragePermission() { return WRITE_EXTERNAL_STORAGE; }

    private static final class Runtime implements IPermission {
        private final String name;
        private final int minSdk;
        private final int maxSdk;
        @Nullable private final IPermission below;

        Runtime(String name, int minSdk, @Nullable IPermission below) {
            this(name, minSdk, below, Integer.MAX_VALUE);
        }

        Runtime(String name, int minSdk, @Nullable IPermission below, int maxSdk) {
            this.name = name;
            this.minSdk = minSdk;
            this.below = below;
            this.maxSdk = maxSdk;
        }

        /** -1: below minSdk, 1: above maxSdk, 0: a real runtime permission on this device. */
        private int range() {
            int sdk = Build.VERSION.SDK_INT;
            return sdk < minSdk ? -1 : sdk > maxSdk ? 1 : 0;
        }

        @NonNull @Override public String getPermissionName() { return name; }

        @Override public boolean isGrantedPermission(@NonNull Context context) {
            switch (range()) {
                case -1: return below == null || below.isGrantedPermission(context);
                case 1: return true;
                default: return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            }
        }

        @Override public boolean isDoNotAskAgainPermission(@NonNull Activity activity) {
            switch (range()) {
                case -1: return below != null && below.isDoNotAskAgainPermission(activity);
                case 1: return false;
                default: return !isGrantedPermission(activity)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
            }
        }

        @NonNull @Override public List<String> getRequestPermissionNames() {
            switch (range()) {
                case -1: return below == null ? Collections.<String>emptyList() : below.getRequestPermissionNames();
                case 1: return Collections.emptyList();
                default: return Collections.singletonList(name);
            }
        }

        @Nullable @Override public Intent getPermissionSettingIntent(@NonNull Context context) {
            return range() == -1 && below != null ? below.getPermissionSettingIntent(context) : null;
        }

        @NonNull @Override public String toString() { return name; }
    }

    private static final class Special implements IPermission {
        private final String name;

        Special(String name) { this.name = name; }

        @NonNull @Override public String getPermissionName() { return name; }

        @Override public boolean isGrantedPermission(@NonNull Context context) {
            switch (name) {
                case Manifest.permission.SYSTEM_ALERT_WINDOW:
                    return Settings.canDrawOverlays(context);
                case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
                default:
                    return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        }

        /** A settings page can always be opened again. */
        @Override public boolean isDoNotAskAgainPermission(@NonNull Activity activity) { return false; }

        @NonNull @Override public List<String> getRequestPermissionNames() { return Collections.emptyList(); }

        @NonNull @Override public Intent getPermissionSettingIntent(@NonNull Context context) {
            Uri pkg = Uri.parse("package:" + context.getPackageName());
            switch (name) {
                case Manifest.permission.SYSTEM_ALERT_WINDOW:
                    return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
                case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                    return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg);
                default:
                    return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
        }

        @NonNull @Override public String toString() { return name; }
    }
}
