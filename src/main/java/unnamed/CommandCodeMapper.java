/*
 * Translates device command codes, passed as decimal strings, into mapped codes through a fixed
 * switch table, with 9999 standing for any code without a counterpart. Private tables of the same
 * shape convert mode, format, flag, switch and status values, each with its own fallback for
 * unlisted input.
 */
package unnamed;

import android.text.TextUtils;

public final class CommandCodeMapper {

    // Map a device command code to the mapped command code
    public static String toMappedCode(String rawCode) {
        // Null or empty input returns "9999" before any parsing, the same string an unknown code
        // produces.
        if (TextUtils.isEmpty(rawCode)) {
            return "9999";
        }
        // Integer.valueOf throws NumberFormatException for text that is not a plain integer, such
        // as " 11" with a space, and nothing here catches it. For "11" the result is mapHiCode(11)
        // = 1011, returned as "1011".
        int cmd = Integer.valueOf(rawCode);
        return String.valueOf(CommandCodeMapper.mapHiCode(cmd));
    }

    // map hisilicon command code
    private static int mapHiCode(int raw) {
        // The table is not one-to-one: 21 and 23 both give 4001, and 18 and 42 both give 1004.
        // Many listed codes return 9999 just like the default, so a 9999 result cannot tell listed
        // from unlisted input.
        switch (raw) {
            case 1202:
                return 4011;

            case 10:
                return 1000;

            case 11:
                return 1011;

            case 12:
                return 1013;

            case 13:
                return 1012;

            case 14:
                return 1014;

            case 15:
                return 9999;

            case 16:
                return 9999;

            case 17:
                return 1005;

            case 18:
                return 1004;

            case 19:
                return 9999;

            case 20:
                return 9999;

            case 21:
                return 4001;

            case 22:
                return 4000;

            case 23:
                return 4001;

            case 24:
                return 9999;

            case 25:
                return 1007;

            case 26:
                return 1001;

            case 27:
                return 9999;

            case 28:
                return 9999;

            case 29:
                return 9999;

            case 30:
                return 1015;

            case 31:
                return 9999;

            case 32:
                return 9999;

            case 33:
                return 4005;

            case 34:
                return 4006;

            case 35:
                return 4002;

            case 36:
                return 4007;

            case 37:
                return 4008;

            case 38:
                return 4004;

            case 39:
                return 4009;

            case 40:
                return 4003;

            case 41:
                return 9999;

            case 42:
                return 1004;

            case 43:
                return 3000;

            case 44:
                return 2000;

            case 45:
                return 2001;

            default:
                return 9999;
        }
    }

    /**
     * Maps 1 to 5 onto 0, 1, 3, 5 and 8. Any other value falls to 1, so an unknown value reads the
     * same as 2.
     */
    private static int mapMode(int raw) {
        switch (raw) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 5;
            case 5:
                return 8;
        }
        return 1;
    }

    /**
     * Keeps 0 to 5 unchanged and folds every other value, negatives included, into 6.
     */
    private static int mapFormat(int raw) {
        switch (raw) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            case 5:
                return 5;
        }
        return 6;
    }

    /**
     * Swaps 0 and 1, keeps 2, and returns -1 for everything else.
     */
    private static int mapFlag(int raw) {
        switch (raw) {
            case 0:
                return 1;

            case 1:
                return 0;

            case 2:
                return 2;
        }
        return -1;
    }

    /**
     * Uses the same table as mapFlag: 0 becomes 1, 1 becomes 0, 2 stays, and other values give -1.
     */
    private static int mapSwitch(int raw) {
        switch (raw) {
            case 0:
                return 1;

            case 1:
                return 0;

            case 2:
                return 2;
        }
        return -1;
    }

    // map status code
    private static int mapStatusCode(int status) {
        // Negative statuses -8 to -2 map to 28 down to 22 (for example -3 gives 23), while -1
        // gives 29. Values 0 to 5 pass through, 6, 7 and 8 become 8, 11 and 12, and anything else
        // gives 9999.
        switch (status) {
            case -8:
                return 28;

            case -7:
                return 27;

            case -6:
                return 26;

            case -5:
                return 25;

            case -4:
                return 24;

            case -3:
                return 23;

            case -2:
                return 22;

            case -1:
                return 29;

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            case 5:
                return 5;

            case 6:
                return 8;

            case 7:
                return 11;

            case 8:
                return 12;
        }
        return 9999;
    }
}
