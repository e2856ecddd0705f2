/*
 * Reflection-based JSON reader: fromJson parses the text as an object or an array according to the
 * target class. toObject, toArray and toValue call each other recursively for nested classes and
 * arrays.
 */
package com.baidu.wallet.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * JSON 转成类的公有字段（嵌套类、数组都支持）。
 */
public final class JsonUtils {

    public static Object fromJson(String json, Class<?> cls) throws JSONException {
        if (cls.isArray()) {
            return toArray(new JSONArray(json), cls.getComponentType());
        }
        return toObject(new JSONObject(json), cls);
    }

    private static Object toObject(JSONObject json, Class<?> cls) throws JSONException {
        Object obj;
        try {
            // Needs a no-argument constructor of any visibility; a missing constructor or one that
            // throws becomes a JSONException.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            obj = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + cls.getName() + ": " + e);
        }
        // getFields returns only public fields, inherited ones included.
        for (Field field : cls.getFields()) {
            int modifiers = field.getModifiers();
            String name = field.getName();
            // Static and final fields are skipped, and an absent key or a JSON null leaves the
            // field at its constructor value.
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || json.isNull(name)) {
                continue;
            }
            try {
                field.set(obj, toValue(json.get(name), field.getType()));
            } catch (IllegalAccessException e) {
                throw new JSONException("cannot set " + name + ": " + e);
            }
        }
        return obj;
    }

    private static Object toArray(JSONArray json, Class<?> type) throws JSONException {
        Object array = Array.newInstance(type, json.length());
        for (int i = 0; i < json.length(); i++) {
            // Null elements stay at the array default: 0, false or null.
            if (!json.isNull(i)) {
                Array.set(array, i, toValue(json.get(i), type));
            }
        }
        return array;
    }

    private static Object toValue(Object value, Class<?> type) throws JSONException {
        // 放进单元素数组，借用 JSONArray 的类型转换（"12" 也能读成 int）
        JSONArray one = new JSONArray().put(value);
        if (type == String.class) {
            // String fields take the text of any value, so a number 5 becomes "5" and a nested
            // object becomes its JSON text.
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            // getInt truncates, so 12.7 reads as 12; a non-numeric string throws JSONException.
            return one.getInt(0);
        } else if (type == long.class || type == Long.class) {
            return one.getLong(0);
        } else if (type == double.class || type == Double.class) {
            return one.getDouble(0);
        } else if (type == boolean.class || type == Boolean.class) {
            return one.getBoolean(0);
        } else if (type.isArray()) {
            return toArray(one.getJSONArray(0), type.getComponentType());
        }
        // Every other type is read as a nested object; a value that is not a JSON object throws.
        return toObject(one.getJSONObject(0), type);
    }
}
