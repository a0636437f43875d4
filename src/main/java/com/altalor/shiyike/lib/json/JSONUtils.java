/*
 * Static helper that parses JSON text into a class with Gson, building a new Gson for every call.
 */
package com.altalor.shiyike.lib.json;

import com.google.gson.Gson;

public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Fills the fields of clazz by reflection, so classes without setters (VersionInfo) work too.
     * Throws com.google.gson.JsonSyntaxException for text that is not valid JSON.
     */
    public static <T> T parseJSON(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
