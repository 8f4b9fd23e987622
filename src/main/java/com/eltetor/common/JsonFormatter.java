/*
 * Parses the input with JSONTokener and re-serialises objects or arrays with two-space
 * indentation; scalars and invalid text come back unchanged, and null stays null.
 */
package com.eltetor.common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON格式化（缩进），不是JSON时原样返回。
 */
public class JsonFormatter {

    public static String format(String json) {
        if (json == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(2);
            }
            if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(2);
            }
        } catch (Exception e) {
            // 不是JSON
        }
        return json;
    }
}
