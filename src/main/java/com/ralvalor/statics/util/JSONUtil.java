package com.ralvalor.statics.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 工具类(Gson)
 */
public class JSONUtil {
    private static final Gson gson = new Gson();

    public static String getJSONStr(Object object) {
        return gson.toJson(object);
    }

    /**
     * Throws JsonSyntaxException when the text is not JSON of that type.
     */
    public static <T> T getObjectFromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
