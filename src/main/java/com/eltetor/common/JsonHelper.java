/*
 * Converts JSON text into LinkedHashMap and ArrayList trees via org.json and back, keeping key
 * order. All text goes through parse, which turns any failure into null; fromJsonValue recurses
 * over objects and arrays, and toJsonValue does the reverse for maps, collections, arrays, models,
 * dates and scalars. getValueByName and findIn search the parsed tree depth-first, and object2Json
 * builds a map from reflected fields before serialising it.
 */
package com.eltetor.common;

import com.eltetor.core.BaseModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Map/List 互转。解析结果：对象为Map，数组为List，整数为Integer（超出为Long），小数为Double，null为null。
 */
public class JsonHelper {

    /**
     * 取键值：先找本层，再依次深入各层对象和数组。没有或JSON不合法时返回null。
     */
    public static Object getValueByName(String json, String key) {
        Object value = parse(json);
        if (value instanceof Map) {
            return getValueByName((Map) value, key);
        }
        // A top-level array is searched element by element; scalar JSON has no keys and gives
        // null.
        return value instanceof List ? findIn(value, key) : null;
    }

    public static Object getValueByName(Map map, String key) {
        if (map == null) {
            return null;
        }
        // containsKey is used rather than get, so a key present with a JSON null returns null here
        // without searching deeper.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Object child : map.values()) {
            Object found = findIn(child, key);
            // Null from a child means not found, so a nested match with a null value is passed
            // over; {"a":{"k":null},"b":{"k":1}} gives 1 for key k.
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object findIn(Object child, String key) {
        if (child instanceof Map) {
            return getValueByName((Map) child, key);
        }
        if (child instanceof List) {
            for (Object o : (List) child) {
                Object found = findIn(o, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 不是JSON对象时返回null
     */
    public static Map<String, Object> json2Map(String json) {
        Object value = parse(json);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * Object.class 得到 Map 或 List；BaseModel 子类由JSON对象填充。
     */
    public static Object json2Object(String json, Class<?> clazz) {
        Object value = parse(json);
        try {
            // BaseModel types need an accessible no-argument constructor; failure to create or
            // fill the model returns null.
            if (BaseModel.class.isAssignableFrom(clazz) && value instanceof Map) {
                BaseModel model = (BaseModel) clazz.newInstance();
                model.setModelByMap((Map) value);
                return model;
            }
        } catch (Exception e) {
            return null;
        }
        // Otherwise the parsed value is returned only if it already has the requested type, such
        // as Map.class for an object or String.class for a JSON string.
        return clazz.isInstance(value) ? value : null;
    }

    public static String map2Json(Map map) {
        return map == null ? null : toJsonValue(map).toString();
    }

    public static String list2Json(List list) {
        return list == null ? null : toJsonValue(list).toString();
    }

    /**
     * 按对象的全部实例字段（含私有字段）生成JSON。
     */
    public static String object2Json(Object object) {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        // Walks from the concrete class up to, but not including, Object, so subclass fields are
        // collected first.
        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // containsKey keeps the subclass value when a superclass field has the same name;
                // synthetic fields, such as an inner class's outer reference, are skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(object));
                } catch (Exception e) {
                    // 取不到的字段跳过
                }
            }
        }
        return map2Json(map);
    }

    private static Object parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // nextValue reads only the first value, so any text after it is not checked.
            return fromJsonValue(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            return null;
        }
    }

    private static Object fromJsonValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJsonValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; numbers, strings and booleans pass through as
        // org.json produced them.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJsonValue(Object value) {
        try {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Object entry : ((Map) value).entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    // Keys are turned into strings, so a key 1 becomes "1".
                    object.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
                }
                return object;
            }
            if (value instanceof Collection || value instanceof Object[]) {
                JSONArray array = new JSONArray();
                for (Object o : value instanceof Collection ? (Collection) value : java.util.Arrays.asList((Object[]) value)) {
                    array.put(toJsonValue(o));
                }
                return array;
            }
            if (value.getClass().isArray()) {
                // Primitive arrays such as int[] go to JSONArray's array constructor.
                return new JSONArray(value);
            }
            if (value instanceof BaseModel) {
                return toJsonValue(((BaseModel) value).toMap());
            }
            if (value instanceof Date) {
                // Dates become text in a fixed pattern rather than a JSON number.
                return DateUtil.Date2String((Date) value, "yyyy-MM-dd HH:mm:ss");
            }
            if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                return value;
            }
        } catch (Exception e) {
            // 无法转换的值按字符串输出
        }
        // Any other type, or a value whose conversion threw, is written as its String.valueOf
        // text.
        return String.valueOf(value);
    }
}
