/*
 * Holds no members; its private constructor prevents creating instances.
 */
package com.pelveren.android.base.net;

public final class Utils {
    private Utils() {
    }
}
