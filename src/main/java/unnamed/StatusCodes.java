/*
 * Declares integer status codes and five nested groups of small values as compile-time constants,
 * with no behaviour or state. The top-level codes are not in numeric order: 40 and 41 come after
 * 99, and 34 to 39 come after the nested groups. A new code therefore needs checking against the
 * whole list to avoid a duplicate value.
 */
package unnamed;

public interface StatusCodes {
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    /**
     * Deprecated codes still compile and keep their values, but javac warns where other code uses
     * them; a received number such as 15 still equals the constant.
     */
    @Deprecated
    int CODE_15 = 15;
    @Deprecated
    int CODE_16 = 16;
    int CODE_17 = 17;
    int CODE_18 = 18;
    @Deprecated
    int CODE_19 = 19;
    @Deprecated
    int CODE_20 = 20;
    int CODE_21 = 21;
    int CODE_22 = 22;
    int CODE_23 = 23;
    @Deprecated
    int CODE_24 = 24;
    int CODE_25 = 25;
    int CODE_26 = 26;
    @Deprecated
    int CODE_27 = 27;
    @Deprecated
    int CODE_28 = 28;
    @Deprecated
    int CODE_29 = 29;
    int CODE_30 = 30;
    @Deprecated
    int CODE_31 = 31;
    @Deprecated
    int CODE_32 = 32;
    int CODE_33 = 33;
    int CODE_42 = 42;
    int CODE_43 = 43;
    int CODE_44 = 44;
    int CODE_45 = 45;
    int CODE_98 = 98;
    int CODE_99 = 99;
    int CODE_40 = 40;
    @Deprecated
    int CODE_41 = 41;
    int CODE_1000 = 1000;

    int CODE_1214 = 1214;

    int CODE_1215 = 1215;

    interface Mode {
        /**
         * VALUE_UNSET and VALUE_N1 are both -1, so they compare equal, and putting both as case
         * labels in one switch is a duplicate-label compile error.
         */
        int VALUE_UNSET = -1;
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
        int VALUE_6 = 6;
        int VALUE_7 = 7;
        int VALUE_8 = 8;
        int VALUE_N1 = -1;
        int VALUE_N2 = -2;
        int VALUE_N3 = -3;
        int VALUE_N4 = -4;
        int VALUE_N5 = -5;
        int VALUE_N6 = -6;
        int VALUE_N7 = -7;
        int VALUE_N8 = -8;
    }

    /**
     * Marker2 declares no members, so it can only be used as a type, for example in an implements
     * clause or an instanceof test.
     */
    interface Marker2 {
    }

    interface Signal {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
        int VALUE_6 = 6;
        int VALUE_N1 = -1;
    }

    /**
     * These six codes fill the values between CODE_33 and CODE_40, even though they are declared
     * here after the nested groups.
     */
    int CODE_34 = 34;
    int CODE_35 = 35;
    int CODE_36 = 36;
    int CODE_37 = 37;
    int CODE_38 = 38;
    int CODE_39 = 39;

    interface Phase {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
    }

    interface Level {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;
        int VALUE_6 = 6;
    }

    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int CODE_1003 = 1003;
    int CODE_1004 = 1004;

    int CODE_1005 = 1005;

    int CODE_1006 = 1006;

    int CODE_1007 = 1007;

    int CODE_1008 = 1008;

    int CODE_1009 = 1009;

    int CODE_1100 = 1100;

    int CODE_1101 = 1101;

    int CODE_1200 = 1200;

    int CODE_1201 = 1201;

    int CODE_1202 = 1202;

    int CODE_1203 = 1203;

    int CODE_1204 = 1204;

    int CODE_1205 = 1205;

    int CODE_1206 = 1206;

    int CODE_1207 = 1207;

    int CODE_1208 = 1208;

    int CODE_1209 = 1209;

    int CODE_1210 = 1210;

    int CODE_1211 = 1211;

    int CODE_1212 = 1212;

    int CODE_1213 = 1213;
}
