/*
 * Constant groups of Android permission names, one array per group, meant to be requested
 * together; neither the outer class nor Group can be instantiated.
 */
package com.pelveren.android.base.permission;

/**
 * Manifest permissions requested together, by group.
 */
public final class ManifestPermission {

    private ManifestPermission() {
    }

    public static final class Group {
        public static final String[] STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};

        public static final String[] LOCATION = {
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"};

        private Group() {
        }
    }
}
