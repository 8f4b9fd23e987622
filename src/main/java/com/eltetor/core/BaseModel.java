/*
 * Maps a model's public instance fields to and from Map and JSON by field name, using reflection.
 * Incoming values pass through convert, which coerces them to each field's type, builds nested
 * models through newModel and rebuilds typed lists; outgoing values pass through toMapValue, which
 * turns nested models, lists and dates back into plain values.
 */
package com.eltetor.core;

import com.eltetor.common.DateUtil;
import com.eltetor.common.JsonFormatter;
import com.eltetor.common.JsonHelper;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据模型基类：公有字段按名字与 Map/JSON 互相转换。
 */
public class BaseModel extends BaseObject implements Serializable {

    /** 基本类型对应的包装类 */
    protected static final Map<Class<?>, Class<?>> primitiveWrapperMap = new HashMap<>();

    static {
        // Lets a primitive field take the same conversion branch as its wrapper; char maps to
        // Character, which convert has no branch for, so a char field is never set from a map.
        primitiveWrapperMap.put(Boolean.TYPE, Boolean.class);
        primitiveWrapperMap.put(Byte.TYPE, Byte.class);
        primitiveWrapperMap.put(Character.TYPE, Character.class);
        primitiveWrapperMap.put(Short.TYPE, Short.class);
        primitiveWrapperMap.put(Integer.TYPE, Integer.class);
        primitiveWrapperMap.put(Long.TYPE, Long.class);
        primitiveWrapperMap.put(Double.TYPE, Double.class);
        primitiveWrapperMap.put(Float.TYPE, Float.class);
    }

    /**
     * Tried in this order when parsing; the first is also the format toMapValue writes.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** 接口返回的原始data */
    private transient Map<String, Object> dataMap;

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * 公有的非静态字段
     */
    protected Field[] getFields() {
        List<Field> list = new ArrayList<>();
        // getFields returns public fields, inherited ones included, so the private dataMap is
        // never mapped.
        for (Field field : getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                list.add(field);
            }
        }
        return list.toArray(new Field[0]);
    }

    public Object getValueByName(String fieldName) {
        try {
            // Reads a public field, static ones included, with no conversion; a missing name or
            // access error gives null.
            return getClass().getField(fieldName).get(this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按字段名填充，缺少的键保持原值；转换失败的字段跳过。
     */
    public void setModelByMap(Map map) {
        if (map == null) {
            return;
        }
        for (Field field : getFields()) {
            // A key that is present with a null value still passes here, and clears a
            // non-primitive field.
            if (!map.containsKey(field.getName())) {
                continue;
            }
            try {
                Object value = convert(map.get(field.getName()), field.getType(), field.getGenericType());
                // A null result is not written into a primitive field. Example: {"age": null} or
                // {"age": ""} leaves an int age unchanged.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(this, value);
                }
            } catch (Exception e) {
                logErr(e);
            }
        }
    }

    /**
     * JSON不合法时不改动model
     */
    public void setModelByJson(String json) {
        Map<String, Object> map = JsonHelper.json2Map(json);
        if (map != null) {
            setModelByMap(map);
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : getFields()) {
            try {
                map.put(field.getName(), toMapValue(field.get(this)));
            } catch (Exception e) {
                logErr(e);
            }
        }
        return map;
    }

    public String toJsonString() {
        return JsonHelper.map2Json(toMap());
    }

    public String toJsonFormatString() {
        return JsonFormatter.format(toJsonString());
    }

    private static Object toMapValue(Object value) {
        if (value instanceof BaseModel) {
            return ((BaseModel) value).toMap();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List) value) {
                list.add(toMapValue(o));
            }
            return list;
        }
        // Dates become text in the first pattern; maps are returned as they are, without
        // converting models inside them.
        if (value instanceof Date) {
            return DateUtil.Date2String((Date) value, DATE_PATTERNS[0]);
        }
        return value;
    }

    private Object convert(Object value, Class<?> type, Type genericType) throws Exception {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            // A nested object or array given for a String field is stored as its JSON text.
            if (value instanceof Map) {
                return JsonHelper.map2Json((Map) value);
            }
            if (value instanceof List) {
                return JsonHelper.list2Json((List) value);
            }
            return String.valueOf(value);
        }
        Class<?> wrapper = type.isPrimitive() ? primitiveWrapperMap.get(type) : type;
        if (wrapper == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // Numbers count as true when their integer part is non-zero, so 0.5 gives false.
                return ((Number) value).intValue() != 0;
            }
            String s = String.valueOf(value).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        if (wrapper == Integer.class || wrapper == Long.class || wrapper == Double.class
                || wrapper == Float.class || wrapper == Short.class || wrapper == Byte.class) {
            BigDecimal number;
            if (value instanceof Number) {
                // Going through BigDecimal lets strings and numbers share one path; intValue and
                // the other narrowing calls drop the fraction and keep only low-order bits, so 3.9
                // becomes 3 and 3000000000 becomes -1294967296 for an int.
                number = new BigDecimal(value.toString());
            } else {
                String s = String.valueOf(value).trim();
                // A blank string gives null, which leaves a primitive field unchanged; other
                // non-numeric text makes BigDecimal throw, so the field is skipped.
                if (s.isEmpty()) {
                    return null;
                }
                number = new BigDecimal(s);
            }
            if (wrapper == Integer.class) return number.intValue();
            if (wrapper == Long.class) return number.longValue();
            if (wrapper == Double.class) return number.doubleValue();
            if (wrapper == Float.class) return number.floatValue();
            if (wrapper == Short.class) return number.shortValue();
            if (wrapper == Byte.class) return number.byteValue();
        }
        if (type == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            // The first pattern for which DateUtil.String2Date returns a date wins; a number above
            // is taken as epoch milliseconds, and if no pattern matches the field gets null.
            for (String pattern : DATE_PATTERNS) {
                Date date = DateUtil.String2Date(String.valueOf(value), pattern);
                if (date != null) {
                    return date;
                }
            }
            return null;
        }
        // A map for a model-typed field becomes a new instance filled recursively, replacing the
        // old object rather than merging into it.
        if (BaseModel.class.isAssignableFrom(type) && value instanceof Map) {
            BaseModel model = newModel(type);
            model.setModelByMap((Map) value);
            return model;
        }
        if (List.class.isAssignableFrom(type) && value instanceof List) {
            // The element type comes from the declared generic type; a raw List or a wildcard
            // argument leaves elements unconverted.
            Type elementType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object o : (List) value) {
                // If newModel throws for one element, the whole list is abandoned and the field
                // keeps its old value.
                if (elementType instanceof Class && BaseModel.class.isAssignableFrom((Class<?>) elementType) && o instanceof Map) {
                    BaseModel model = newModel((Class<?>) elementType);
                    model.setModelByMap((Map) o);
                    list.add(model);
                } else if (elementType == String.class && o != null) {
                    list.add(String.valueOf(o));
                } else {
                    list.add(o);
                }
            }
            return list;
        }
        // Anything not matched above is kept only if it already has the field's type; otherwise a
        // non-primitive field is set to null.
        return type.isInstance(value) ? value : null;
    }

    /**
     * 非静态内部类的外部实例用当前model（类型相符时），否则为null。
     */
    private BaseModel newModel(Class<?> type) throws Exception {
        Constructor<?> constructor;
        if (type.isMemberClass() && !Modifier.isStatic(type.getModifiers())) {
            Class<?> outer = type.getEnclosingClass();
            constructor = type.getDeclaredConstructor(outer);
            constructor.setAccessible(true);
            return (BaseModel) constructor.newInstance(outer.isInstance(this) ? this : null);
        }
        // Requires a declared no-argument constructor; without one the exception reaches
        // setModelByMap and the field is skipped.
        constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (BaseModel) constructor.newInstance();
    }
}
