/*
 * Values stay as org.json parsed them, so getValue() returns a JSONObject or JSONArray where
 * Firebase gives a Map or List.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Stand-in for Firebase's DataSnapshot over an org.json node; a missing node has a null value.
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object v = null;
        if (value instanceof JSONObject) {
            v = ((JSONObject) value).opt(path);
        } else if (value instanceof JSONArray) {
            try {
                v = ((JSONArray) value).opt(Integer.parseInt(path));
            } catch (NumberFormatException e) {
                v = null;
            }
        }
        return new DataSnapshot(path, v);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                children.add(child(it.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                children.add(child(String.valueOf(i)));
            }
        }
        return children;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(value);
        if (!(value instanceof JSONObject)) throw new RuntimeException("Cannot convert " + key + " to " + type.getName());
        JSONObject node = (JSONObject) value;
        try {
            T result = type.getDeclaredConstructor().newInstance();
            for (Iterator<String> it = node.keys(); it.hasNext(); ) {
                String name = it.next();
                Field f;
                try {
                    // Only public fields named like the keys are filled and setters are never
                    // called, while Firebase also maps through setters and getters.
                    f = type.getField(name);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Object v = node.get(name);
                f.set(result, v == JSONObject.NULL ? null : f.getType() == String.class ? String.valueOf(v) : v);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
