package com.qh.tesla.pad.qh_tesla_pad.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * fastjson in one place. Text that does not parse gives null rather than an exception, as the
 * callers test the result for null.
 */
public class JsonUtil {

    /** A JSON object into a bean. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseBean(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /** A JSON array into a list of beans. */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return fromJsonList(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return fromJsonList(json, clazz);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        return fromJsonList(json, clazz);
    }

    /** A JSON object as a JSONObject (which is a Map<String, Object>). */
    public static JSONObject parseJson(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject parseJsonObject(String json) {
        return parseJson(json);
    }

    public static JSONObject parseObject(String json) {
        return parseJson(json);
    }

    /** A JSON object as a HashMap. */
    public static HashMap<String, Object> toMap(String json) {
        JSONObject object = parseJson(json);
        return object == null ? null : new HashMap<String, Object>(object);
    }

    public static HashMap<String, Object> parseMap(String json) {
        return toMap(json);
    }

    /**
     * A JSON array as a list of plain values: objects come back as JSONObject, strings as String
     * and numbers as Integer, Long or BigDecimal.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String json) {
        try {
            return (List<T>) (List<?>) JSON.parseArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json) {
        return parseList(json);
    }

    public static <T> List<T> parseJsonList(String json) {
        return parseList(json);
    }

    public static <T> List<T> toList(String json) {
        return parseList(json);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static String toJsonString(Object object) {
        return toJson(object);
    }
}
