/*
 * Loads the native crypt library when the class is first used and exposes three native string
 * routines implemented there.
 */
package com.pelveren.android.corebase.unifiedlink.util;

public class CryptUtil {
    static {
        System.loadLibrary("crypt");
    }
    public static native String random();
    public static native String decrypt(String ota, String rand);
    public static native boolean check(String firm, String data);
}
