package com.pelveren.android.corebase.unifiedlink.exception;

/**
 * A camera call that failed, with the code that tells why (see Code).
 */
public class UnifiedLinkException extends RuntimeException {
    private final int code;

    public UnifiedLinkException(int code) {
        this(code, null);
    }

    public UnifiedLinkException(int code, String message) {
        // For example, "code 3: timeout", or just "code 3" when there is no message.
        super("code " + code + (message == null ? "" : ": " + message));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
