/*
 * Groups int result codes by stage: network failures in the 100s, response outcomes in the 200s,
 * parse outcomes in the 300s and device status in the 400s. The hundreds digit alone therefore
 * shows which group a code belongs to; for example, 403 is a status code.
 */
package com.pelveren.android.corebase.unifiedlink.constant;

public interface Code {

    interface Net {
        int ERROR = 100;
        int CANCEL = 101;
    }

    interface Response {
        int OK = 200;
        int EMPTY = 201;
    }

    interface Parse {
        int OK = 300;
        int ERROR = 301;
    }

    interface Status {
        int OK = 400;
        int NO_STATUS_INFO = 401;
        int UNSUPPORT = 402;
        int SDCARD_FULL = 403;
        int WR_ERROR = 404;
        int SDCARD_SLOW = 405;
        int NO_SDCARD = 406;
        int BAD_SDCARD = 407;
        int SDCARD_ERROR = 408;
        int DEVICE_BUSY = 409;
        int CHECK_ERROR = 410;
        int NO_DATA = 411;
        int NO_FILE = 412;
    }
}
