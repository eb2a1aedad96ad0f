/*
 * Holds a log tag constant equal to XParser's simple class name, "XParser".
 */
package com.pelveren.android.corebase.parser;

public interface Tag {
    String TAG = XParser.class.getSimpleName();
}
