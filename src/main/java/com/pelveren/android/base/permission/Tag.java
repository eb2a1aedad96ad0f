/*
 * Holds the shared log tag, XPermission's simple class name.
 */
package com.pelveren.android.base.permission;

public interface Tag {
    String TAG = XPermission.class.getSimpleName();
}
