/*
 * Holds a log tag constant equal to XShare's simple class name, "XShare".
 */
package com.pelveren.android.corebase.share;

public interface Tag {
    String TAG = XShare.class.getSimpleName();
}
