package com.pelveren.android.base.net;

/**
 * This follows XHttp's simple name, so renaming that class changes the tag.
 */
public interface Tag {
    /**
     * Log tag for the net package.
     */
    String TAG = XHttp.class.getSimpleName();
}
