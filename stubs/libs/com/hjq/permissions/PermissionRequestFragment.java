// Part of the stand-in for XXPermissions (com.github.getActivity:XXPermissions) under this
// Maven/Robolectric build: the invisible Fragment that runs one request. Runtime permissions go
// through the activity result API (which calls ActivityCompat.requestPermissions); special ones
// open their settings page one after another. Then the callback gets granted/denied lists.
package com.hjq.permissions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionRequestFragment extends Fragment {
    private final ArrayDeque<IPermission> settingsPages = new ArrayDeque<>();
    /** What the system reported for each runtime name asked. */
    private final Map<String, Boolean> runtimeResult = new HashMap<>();
    private final ActivityResultLauncher<String[]> runtimeLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), r -> {
                runtimeResult.putAll(r);
                nextSettingsPage();
            });
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> nextSettingsPage());

    @Nullable private List<IPermission> asked;
    @Nullable private OnPermissionCallback callback;
    private boolean started;

    static void start(FragmentActivity activity, List<IPermission> asked, OnPermissionCallback callback) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.asked = asked;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system after the request was lost: nothing to answer.
        if (callback == null) remove();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started || callback == null || asked == null) return;
        started = true;
        Set<String> runtimeNames = new LinkedHashSet<>();
        for (IPermission p : asked) {
            if (p.isGrantedPermission(requireContext())) continue;
            runtimeNames.addAll(p.getRequestPermissionNames());
            if (p.getPermissionSettingIntent(requireContext()) != null) settingsPages.add(p);
        }
        if (runtimeNames.isEmpty()) {
            nextSettingsPage();
        } else {
            runtimeLauncher.launch(runtimeNames.toArray(new String[0]));
        }
    }

    private void nextSettingsPage() {
        if (callback == null || !isAdded()) return;
        while (!settingsPages.isEmpty()) {
            IPermission p = settingsPages.poll();
            if (p.isGrantedPermission(requireContext())) continue;
            Intent intent = p.getPermissionSettingIntent(requireContext());
            if (intent == null) continue;
            try {
                settingsLauncher.launch(intent);
                return;
            } catch (ActivityNotFoundException e) {
                try {
                    settingsLauncher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + requireContext().getPackageName())));
                    return;
                } catch (ActivityNotFoundException ignored) {
                    // No settings screen at all: the permission stays denied.
                }
            }
        }
        OnPermissionCallback cb = callback;
        callback = null;
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : asked) {
            (isGranted(p) ? granted : denied).add(p);
        }
        remove();
        cb.onResult(granted, denied);
    }

    /** The system's answer for a permission asked at runtime, else its current state. */
    private boolean isGranted(IPermission p) {
        List<String> names = p.getRequestPermissionNames();
        if (names.isEmpty() || !runtimeResult.keySet().containsAll(names)) {
            return p.isGrantedPermission(requireContext());
        }
        for (String name : names) {
            if (!Boolean.TRUE.equals(runtimeResult.get(name))) return false;
        }
        return true;
    }

    private void remove() {
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
