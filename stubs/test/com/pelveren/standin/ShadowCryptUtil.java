package com.pelveren.standin;

import com.pelveren.android.corebase.unifiedlink.util.CryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

/**
 * Stands in for the native library "crypt" behind CryptUtil (the camera check): random() gives a
 * fresh random token; check() always refuses, so the licence-like check stays in force.
 */
@Implements(CryptUtil.class)
public class ShadowCryptUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    public static String random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    @Implementation
    public static boolean check(String firm, String data) {
        return false;
    }
}
