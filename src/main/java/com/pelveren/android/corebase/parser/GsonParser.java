/*
 * Turns a JSON string into an instance of the requested class through one Gson instance built with
 * default settings.
 */
package com.pelveren.android.corebase.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonParser extends XParser {

    private Gson gson = new GsonBuilder().create();

    @Override
    public <T> T parse(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
