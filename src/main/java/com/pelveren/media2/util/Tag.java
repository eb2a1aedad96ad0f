/*
 * Holds the single log tag that Logger calls in the media2 code use.
 */
package com.pelveren.media2.util;

public interface Tag {
     String TAG = "Media2";
}
