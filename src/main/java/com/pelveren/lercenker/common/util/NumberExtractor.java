package com.pelveren.lercenker.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads numbers out of option values ("3MIN" gives "3") and checks Wi-Fi names as the system
 * reports them (wrapped in quotes).
 */
public final class NumberExtractor {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private NumberExtractor() {
    }

    /**
     * The first run of digits in the text, or "" when it has none.
     */
    public static String extractNumber(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = NUMBER.matcher(text);
        // Only the first run of digits counts: "1080P30" gives "1080".
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * True for a quoted, non-empty SSID; "<unknown ssid>" and null are not.
     */
    public static boolean isValid(String ssid) {
        // A length above 2 rules out both the empty quoted name "\"\"" and a lone quote character.
        return ssid != null && ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"");
    }
}
