package com.pelveren.android.corebase.parser;

/**
 * Reads a text reply into a fresh object of the given class.
 */
public interface IXParser {
    <T> T parse(String content, Class<T> classOfT) throws Exception;
}
