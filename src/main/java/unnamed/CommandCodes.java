/*
 * Defines named integer command numbers, grouped by thousands, plus four nested groups of small
 * option values. Everything here is a compile-time constant, so there is no state and no call
 * order. Interface fields are implicitly public static final, so a class that implements
 * CommandCodes can use the CMD_ names unqualified. The nested interfaces are implicitly static and
 * are reached as CommandCodes.Sign.VALUE_1 and so on. Every value is a plain int, so the compiler
 * cannot stop a value from one group being passed where another is expected.
 */
package unnamed;

/**
 * Command numbers match the cmd values built in NovaRouterUrls; for example CMD_2015 pairs with
 * urlCmd2015. Some codes such as 2010 and 5001 have no builder there, and NovaRouterUrls has builders
 * such as 2026 and 3039 with no constant here.
 */
public interface CommandCodes {
    /**
     * Each constant's value equals the number in its name, so changing a value breaks that
     * pairing. The values are inlined into any class compiled against them, so a changed value
     * reaches callers only after they are recompiled.
     */
    int CMD_1001 = 1001;
    int CMD_1002 = 1002;
    int CMD_1003 = 1003;

    int CMD_2001 = 2001;
    int CMD_2002 = 2002;
    int CMD_2003 = 2003;
    int CMD_2004 = 2004;
    int CMD_2005 = 2005;
    int CMD_2006 = 2006;
    int CMD_2007 = 2007;
    int CMD_2008 = 2008;
    int CMD_2009 = 2009;
    int CMD_2010 = 2010;
    int CMD_2011 = 2011;
    int CMD_2012 = 2012;
    int CMD_2013 = 2013;
    int CMD_2014 = 2014;
    int CMD_2015 = 2015;
    int CMD_2016 = 2016;
    int CMD_2017 = 2017;
    int CMD_2018 = 2018;
    int CMD_2019 = 2019;
    int CMD_2020 = 2020;
    int CMD_2021 = 2021;
    int CMD_2022 = 2022;
    int CMD_2023 = 2023;
    int CMD_2024 = 2024;
    int CMD_2025 = 2025;

    int CMD_2101 = 2101;
    int CMD_2102 = 2102;

    int CMD_3001 = 3001;
    int CMD_3002 = 3002;
    int CMD_3003 = 3003;
    int CMD_3004 = 3004;
    int CMD_3005 = 3005;
    int CMD_3006 = 3006;
    int CMD_3007 = 3007;
    int CMD_3008 = 3008;
    int CMD_3009 = 3009;
    int CMD_3010 = 3010;
    int CMD_3011 = 3011;
    int CMD_3012 = 3012;
    int CMD_3013 = 3013;
    int CMD_3014 = 3014;
    int CMD_3015 = 3015;
    int CMD_3016 = 3016;
    int CMD_3017 = 3017;
    int CMD_3018 = 3018;
    int CMD_3019 = 3019;
    int CMD_3020 = 3020;
    int CMD_3021 = 3021;
    int CMD_3022 = 3022;
    int CMD_3023 = 3023;
    int CMD_3024 = 3024;
    int CMD_3025 = 3025;
    int CMD_3026 = 3026;
    int CMD_3027 = 3027;
    int CMD_3028 = 3028;
    int CMD_3029 = 3029;
    int CMD_3030 = 3030;
    int CMD_3031 = 3031;
    int CMD_3032 = 3032;
    int CMD_3033 = 3033;
    /**
     * The 3000 series jumps from 3033 to 3035, and no constant takes 3034.
     */
    int CMD_3035 = 3035;
    int CMD_3036 = 3036;
    int CMD_3037 = 3037;
    int CMD_3038 = 3038;

    int CMD_3101 = 3101;
    int CMD_3102 = 3102;
    int CMD_3103 = 3103;
    int CMD_3104 = 3104;
    int CMD_3105 = 3105;

    int CMD_4001 = 4001;
    int CMD_4002 = 4002;
    int CMD_4003 = 4003;
    int CMD_4004 = 4004;
    int CMD_4005 = 4005;

    int CMD_5001 = 5001;
    int CMD_5002 = 5002;
    int CMD_8010 = 8010;
    int CMD_8014 = 8014;
    int CMD_8018 = 8018;
    int CMD_8020 = 8020;
    int CMD_8021 = 8021;
    int CMD_8029 = 8029;

    int CMD_9947 = 9947;
    int CMD_9948 = 9948;
    int CMD_9949 = 9949;
    int CMD_9950 = 9950;
    int CMD_9955 = 9955;
    int CMD_9963 = 9963;
    int CMD_9967 = 9967;
    int CMD_9968 = 9968;
    int CMD_9969 = 9969;
    int CMD_9970 = 9970;
    int CMD_9984 = 9984;
    int CMD_9985 = 9985;
    int CMD_9986 = 9986;
    int CMD_9987 = 9987;
    int CMD_9988 = 9988;
    int CMD_9989 = 9989;
    int CMD_9990 = 9990;
    int CMD_9991 = 9991;
    int CMD_9992 = 9992;

    int CMD_9999 = 9999;

    /**
     * Sign holds 0, 1, 2 and -1. These share values with Step, Slot and Option2, so a switch over
     * an int cannot tell which group a value came from.
     */
    interface Sign {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_N1 = -1;
    }

    interface Step {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
    }

    interface Slot {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;

        /**
         * These six values equal CMD_3024 through CMD_3029, so an int of 3026 matches both
         * Slot.VALUE_3026 and CMD_3026.
         */
        int VALUE_3024 = 3024;
        int VALUE_3025 = 3025;
        int VALUE_3026 = 3026;
        int VALUE_3027 = 3027;
        int VALUE_3028 = 3028;
        int VALUE_3029 = 3029;
    }

    interface Option2 {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
        int VALUE_6 = 6;
        int VALUE_7 = 7;
        int VALUE_8 = 8;
        int VALUE_9 = 9;
        int VALUE_10 = 10;

        int VALUE_20 = 20;
        int VALUE_21 = 21;
        int VALUE_22 = 22;
        int VALUE_23 = 23;
        int VALUE_24 = 24;
        int VALUE_25 = 25;
        int VALUE_26 = 26;
        int VALUE_27 = 27;
        int VALUE_28 = 28;
        int VALUE_29 = 29;
        int VALUE_30 = 30;
        int VALUE_31 = 31;

        /**
         * The negative values run from -7 to -12, and Option2 has no constants for -1 through -6
         * or for 11 through 19.
         */
        int VALUE_N7 = -7;
        int VALUE_N8 = -8;
        int VALUE_N9 = -9;
        int VALUE_N10 = -10;
        int VALUE_N11 = -11;
        int VALUE_N12 = -12;
    }
}
