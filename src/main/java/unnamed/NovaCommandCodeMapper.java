/*
 * Translates device command codes into one unified set of codes, and translates some value, level
 * and range codes. mapCodeString accepts the decimal string form, returns "9999" when the string
 * is null or empty, and otherwise hands the parsed number to mapCode. mapCode and mapValueCode are
 * public lookup tables, and mapLevelCode, mapRangeCode, mapTriCode and mapExtendedCode are private
 * ones. Every method is static, keeps no state and needs no particular call order. A code with no
 * entry falls to a fixed default: 9999 in mapCode and mapExtendedCode, 1 in mapValueCode, 6 in
 * mapLevelCode and -1 in the two range helpers.
 */
package unnamed;

import android.text.TextUtils;

public final class NovaCommandCodeMapper {
    // 转换字符串命令，空字符串返回 "9999"
    public static String mapCodeString(String mapCmd) {
        String mappedCmd = "9999";
        // TextUtils.isEmpty is true only for null or a zero-length string, so a blank string such
        // as " " is not caught here and goes on to the parse.
        if (TextUtils.isEmpty(mapCmd)) {
            return mappedCmd;
        } else {
            // Integer.parseInt accepts only an optionally signed decimal integer, so "20a2" or "
            // 2003" throws NumberFormatException to the caller. For example "2003" becomes 2003,
            // then 1001, then "1001".
            return String.valueOf(mapCode(Integer.parseInt(mapCmd)));
        }
    }

    // 设备命令码转换为统一命令码，未知命令返回 9999
    public static int mapCode(int cmd) {
        int mappedCmd;

        // No two listed inputs share an output, so every result other than 9999 identifies its
        // input. Inputs and outputs overlap, though, so applying the map twice changes the result:
        // 2012 gives 1002, and 1002 then gives 2000.
        switch (cmd) {
            case 2002:
                mappedCmd = 1000;
                break;
            case 2003:
                mappedCmd = 1001;
                break;
            case 2004:
                mappedCmd = 1010;
                break;
            case 2005:
                mappedCmd = 3000;
                break;
            case 2006:
                mappedCmd = 1003;
                break;
            case 2007:
                mappedCmd = 1004;
                break;
            case 2008:
                mappedCmd = 1005;
                break;
            case 2011:
                mappedCmd = 4004;
                break;
            case 2012:
                mappedCmd = 1002;
                break;
            case 3007:
                mappedCmd = 4010;
                break;
            case 3008:
                mappedCmd = 4001;
                break;
            case 3009:
                mappedCmd = 4000;
                break;
            case 9967:
                mappedCmd = 1008;
                break;
            case 9968:
                mappedCmd = 1009;
                break;
            case 9984:
                mappedCmd = 1013;
                break;
            case 9985:
                mappedCmd = 3002;
                break;
            case 9986:
                mappedCmd = 2004;
                break;
            case 9987:
                mappedCmd = 2003;
                break;
            case 9988:
                mappedCmd = 2002;
                break;
            case 9989:
                mappedCmd = 2001;
                break;
            case 9990:
                mappedCmd = 3003;
                break;
            case 9991:
                mappedCmd = 3001;
                break;
            case 9992:
                mappedCmd = 4002;
                break;
            case 1002:
                mappedCmd = 2000;
                break;
            case 2016:
                mappedCmd = 1016;
                break;
            case 2101:
                mappedCmd = 1007;
                break;
            case 3005:
                mappedCmd = 4011;
                break;
            case 3028:
                mappedCmd = 1006;
                break;
            case 3101:
                mappedCmd = 4003;
                break;
            case 3103:
                mappedCmd = 1015;
                break;
            case 3105:
                mappedCmd = 4007;
                break;
            case 9955:
                mappedCmd = 4008;
                break;
            case 9963:
                mappedCmd = 1011;
                break;
            default:
                // An unlisted code such as 2001, or 9999 itself, gives 9999. This is the same
                // value mapCodeString returns for an empty string, so a caller cannot tell the two
                // cases apart.
                mappedCmd = 9999;
        }
        return mappedCmd;
    }

    /**
     * This table is not one-to-one: 1 and 3028 both give 0, and 3024 and 3027 both give 8. Any
     * other input, for example 5, gives the default 1.
     */
    public static int mapValueCode(int cmd) {
        int mCmd;
        switch (cmd) {
            case 1:
                mCmd = 0;
                break;
            case 2:
                mCmd = 4;
                break;
            case 3024:
                mCmd = 8;
                break;
            case 3025:
                mCmd = 6;
                break;
            case 3026:
                mCmd = 5;
                break;
            case 3027:
                mCmd = 8;
                break;
            case 3028:
                mCmd = 0;
                break;
            case 3029:
                mCmd = 2;
                break;
            default:
                mCmd = 1;
        }
        return mCmd;
    }

    /**
     * Inputs 0 to 5 come back unchanged, and anything else, including negatives, gives 6: -1 gives
     * 6 and 9 gives 6. Every branch overwrites the initial 0.
     */
    private static int mapLevelCode(int cmd) {
        int mCmd = 0;
        switch (cmd) {
            case 0:
                mCmd = 0;
                break;
            case 1:
                mCmd = 1;
                break;
            case 2:
                mCmd = 2;
                break;
            case 3:
                mCmd = 3;
                break;
            case 4:
                mCmd = 4;
                break;
            case 5:
                mCmd = 5;
                break;
            default:
                mCmd = 6;
                break;
        }
        return mCmd;
    }

    /**
     * The switch has no default branch, so only 0, 1 and 2 pass through and every other input
     * keeps the initial -1. For example, 3 gives -1.
     */
    private static int mapRangeCode(int cmd) {
        int mCmd = -1;
        switch (cmd) {
            case 0:
                mCmd = 0;
                break;
            case 1:
                mCmd = 1;
                break;
            case 2:
                mCmd = 2;
                break;
        }
        return mCmd;
    }

    /**
     * Returns the same result as mapRangeCode for every input: 0, 1 and 2 pass through and
     * anything else gives -1.
     */
    private static int mapTriCode(int cmd) {
        int mCmd = -1;
        switch (cmd) {
            case 0:
                mCmd = 0;
                break;
            case 1:
                mCmd = 1;
                break;
            case 2:
                mCmd = 2;
                break;
        }
        return mCmd;
    }

    /**
     * Inputs 3 to 10 shift up by 2 (7 gives 9). Inputs 20 to 28 shift down by 7 (25 gives 18).
     * Inputs 30 and 31 shift up by 1. Input 29 gives 10, the same result as 8, and -12, -11 and -7
     * all give 29. Unlisted inputs such as 11 or -1 keep 9999.
     */
    private static int mapExtendedCode(int cmd) {
        int mappedCmd = 9999;
        switch (cmd) {
            case -12:
                mappedCmd = 29;
                break;
            case -11:
                mappedCmd = 29;
                break;
            case -10:
                mappedCmd = 26;
                break;
            case -9:
                mappedCmd = 23;
                break;
            case -8:
                mappedCmd = 22;
                break;
            case -7:
                mappedCmd = 29;
                break;
            case 0:
                mappedCmd = 0;
                break;
            case 1:
                mappedCmd = 1;
                break;
            case 2:
                mappedCmd = 2;
                break;
            case 3:
                mappedCmd = 5;
                break;
            case 4:
                mappedCmd = 6;
                break;
            case 5:
                mappedCmd = 7;
                break;
            case 6:
                mappedCmd = 8;
                break;
            case 7:
                mappedCmd = 9;
                break;
            case 8:
                mappedCmd = 10;
                break;
            case 9:
                mappedCmd = 11;
                break;
            case 10:
                mappedCmd = 12;
                break;
            case 20:
                mappedCmd = 13;
                break;
            case 21:
                mappedCmd = 14;
                break;
            case 22:
                mappedCmd = 15;
                break;
            case 23:
                mappedCmd = 16;
                break;
            case 24:
                mappedCmd = 17;
                break;
            case 25:
                mappedCmd = 18;
                break;
            case 26:
                mappedCmd = 19;
                break;
            case 27:
                mappedCmd = 20;
                break;
            case 28:
                mappedCmd = 21;
                break;
            case 29:
                mappedCmd = 10;
                break;
            case 30:
                mappedCmd = 31;
                break;
            case 31:
                mappedCmd = 32;
                break;
        }
        return mappedCmd;
    }
}
