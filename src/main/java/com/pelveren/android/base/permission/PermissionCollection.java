/*
 * Turns a permission list into a PermissionRequest for the activity or fragment it wraps, first
 * removing duplicates and then deciding how background location is handled from the device and
 * target SDK levels. Each constructor sets only one host and leaves the other null, and both are
 * passed on as they are.
 */
package com.pelveren.android.base.permission;

import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.PermissionRequest;

/**
 * Description:权限集合
 */
public class PermissionCollection {

    private static final String TAG = "PermissionCollection";
    private FragmentActivity activity;
    private Fragment fragment;

    public PermissionCollection(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionCollection(Fragment fragment) {
        this.fragment = fragment;
    }

    public PermissionRequest permissions(String... permissions) {
        return permissions(new ArrayList<>(Arrays.asList(permissions)));
    }

    public PermissionRequest permissions(List<String> permissions) {
        // A set drops duplicates and order, so ["A", "A", "B"] becomes {A, B}.
        Set<String> ps = new HashSet<>(permissions);
        // 处理后台申请定位问题
        boolean findBackLocation = false;
        Set<String> backLocationPermissionGroup = new HashSet<>();

        if (ps.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {

            int osVer = Build.VERSION.SDK_INT;
            int targetVer;
            // The fragment's context is used when it is attached; otherwise the target SDK comes
            // from the activity.
            if (fragment != null && fragment.getContext() != null) {
                targetVer = fragment.getContext().getApplicationInfo().targetSdkVersion;
            } else {
                targetVer = activity.getApplicationInfo().targetSdkVersion;
            }

            // Device and target both at API 30 or above: background location is taken out of the
            // set and only flagged, so it goes separately. Device 31 with target 30 goes here;
            // device 30 with target 29 falls to the next branch and keeps it in the set.
            if (osVer >= Build.VERSION_CODES.R && targetVer >= Build.VERSION_CODES.R) {
                ps.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                findBackLocation = true;
            } else if (osVer >= Build.VERSION_CODES.Q) {
                // do nothing
            } else {
                // 不需要特殊处理后台权限
                ps.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                // Below API 29 it leaves the main set but is kept in this group, so the request
                // still knows it was asked for.
                backLocationPermissionGroup.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
        }

        return new PermissionRequest(activity, fragment, ps, findBackLocation, backLocationPermissionGroup);
    }
}
