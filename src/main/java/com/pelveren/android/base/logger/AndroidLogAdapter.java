/*
 * Holds what one logcat sink needs: a tag that prefixes every line and an optional rule deciding
 * which lines pass. A Builder collects both, and build() copies them into an immutable adapter.
 * Logger registers adapters and asks each one for its tag and its verdict before printing.
 */
package com.pelveren.android.base.logger;

/**
 * Writes {@link Logger} lines to logcat under one global tag, when its loggable rule allows.
 */
public final class AndroidLogAdapter {
    private final String tag;
    private final Loggable loggable;

    private AndroidLogAdapter(Builder builder) {
        this.tag = builder.tag;
        this.loggable = builder.loggable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getTag() {
        return tag;
    }

    boolean isLoggable(int level, String message) {
        // With no rule set, every level and message passes.
        return loggable == null || loggable.isLoggable(level, message);
    }

    public interface Loggable {
        boolean isLoggable(int level, String message);
    }

    public static final class Builder {
        /**
         * Default tag, used when tag() is never called on the builder.
         */
        private String tag = "Logger";
        private Loggable loggable;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder loggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }

        public AndroidLogAdapter build() {
            return new AndroidLogAdapter(this);
        }
    }
}
