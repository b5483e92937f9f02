/*
 * Serializes any object to a JSON string with one shared Gson instance.
 */
package com.ice.work.lib.utils;

import com.google.gson.Gson;

/**
 * JSON bodies of POST requests.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so this one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
