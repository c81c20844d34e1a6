/*
 * Gson helpers for reading and writing JsonObject properties with defaults for absent keys, for
 * converting JSON trees to and from plain Java maps and lists, for looking up a name by key in an
 * array of objects, and for turning an object into a string and back. The map and list conversions
 * are recursive pairs: toMap and toList call each other for nested values, and toJsonObject and
 * toJsonArray do the same in the other direction. No state is kept between calls.
 */
package com.renrador.smandroid.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.util.Ln;

public class JsonUtils {

    /**
     * A null value removes the property, so it ends up absent rather than holding JSON null. Any
     * value that is not a Number or Boolean must be a String, or the cast throws
     * ClassCastException.
     */
    public static void addPropertyHandleNull(JsonObject object, String property, Object value) {
        if (value != null) {
            if (value instanceof Number) {
                object.addProperty(property, (Number)value);
            } else if (value instanceof Boolean) {
                object.addProperty(property, (Boolean)value);
            } else { // treat as string
                object.addProperty(property, (String)value);
            }
        } else {
            object.remove(property);
        }
    }

    /**
     * The getters below return a default (null, 0 or false) only when the key is absent, so a
     * caller cannot tell a missing property from one that really holds 0 or false.
     */
    public static String getStringHandleNull(JsonObject jsonObject, String propertyName) {
        String value = null;
        if (jsonObject.get(propertyName) != null) {
            value = jsonObject.get(propertyName).getAsString();
        }
        return value;
    }

    public static double getDoubleHandleNull(JsonObject jsonObject, String propertyName) {
        double value = 0;
        if (jsonObject.get(propertyName) != null) {
            value = jsonObject.get(propertyName).getAsDouble();
        }
        return value;
    }

    public static int getIntHandleNull(JsonObject jsonObject, String propertyName) {
        int value = 0;
        if (jsonObject.get(propertyName) != null) {
            value = jsonObject.get(propertyName).getAsInt();
        }
        return value;
    }

    public static boolean getBooleanHandleNull(JsonObject jsonObject, String propertyName) {
        boolean value = false;
        if (jsonObject.get(propertyName) != null) {
            value = jsonObject.get(propertyName).getAsBoolean();
        }
        return value;
    }

    /**
     * The result is a LinkedHashMap, so keys keep the order they have in the JsonObject.
     */
    public static Map<String, Object> jsonToMap(JsonObject json) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (!json.isJsonNull()) {
            map = JsonUtils.toMap(json);
        }
        return map;
    }

    /**
     * Nested objects become maps, arrays become lists and primitives become String, Boolean or
     * Number. For example {"a":[1,{"b":true}]} becomes {a=[1, {b=true}]}.
     */
    private static Map<String, Object> toMap(JsonObject json) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        Set<Map.Entry<String, JsonElement>> entries = json.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            String key = entry.getKey();
            JsonElement element = entry.getValue();
            Object value = null;
            if (element.isJsonArray()) {
                value = JsonUtils.toList(element.getAsJsonArray());
            } else if (element.isJsonObject()) {
                value = JsonUtils.toMap(element.getAsJsonObject());
            } else if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isString()) {
                    value = primitive.getAsString();
                } else if (primitive.isBoolean()) {
                    value = primitive.getAsBoolean();
                } else if (primitive.isNumber()) {
                    // The Number keeps whatever concrete class Gson gave it, so callers should
                    // read it through Number methods rather than casting to Integer or Double.
                    value = primitive.getAsNumber();
                }
            }
            // A JSON null element matches none of the branches above, so its key is still stored,
            // with a null value.
            map.put(key, value);
        }
        return map;
    }

    /**
     * Null elements are added as null, so the list keeps the array's size and indices.
     */
    private static List<Object> toList(JsonArray jsonArray) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.size() ; i++) {
            JsonElement element = jsonArray.get(i);
            Object value = null;
            if (element.isJsonArray()) {
                value = JsonUtils.toList(element.getAsJsonArray());
            } else if (element.isJsonObject()) {
                value = JsonUtils.toMap(element.getAsJsonObject());
            } else if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isString()) {
                    value = primitive.getAsString();
                } else if (primitive.isBoolean()) {
                    value = primitive.getAsBoolean();
                } else if (primitive.isNumber()) {
                    value = primitive.getAsNumber();
                }
            }
            list.add(value);
        }
        return list;
    }

    /**
     * A null map yields an empty JsonObject rather than null.
     */
    public static JsonObject mapToJson(Map<String, Object> map) {
        JsonObject json = new JsonObject();
        if (map != null) {
            json = JsonUtils.toJsonObject(map);
        }
        return json;
    }

    /**
     * Inverse of toMap. Nested maps are assumed to have String keys. Values that are not a List,
     * Map, String, Number, Boolean or Character must already be a JsonElement or null; anything
     * else throws ClassCastException.
     */
    private static JsonObject toJsonObject(Map<String, Object> map) {
        JsonObject object = new JsonObject();
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object obj = entry.getValue();

            JsonElement value = null;

            if (obj instanceof List) {
                value = JsonUtils.toJsonArray((List<?>)obj);
            } else if (obj instanceof Map) {
                value = JsonUtils.toJsonObject((Map<String, Object>)obj);
            } else if (obj instanceof String) {
                value = new JsonPrimitive((String)obj);
            } else if (obj instanceof Number) {
                value = new JsonPrimitive((Number)obj);
            } else if (obj instanceof Boolean) {
                value = new JsonPrimitive((Boolean)obj);
            } else if (obj instanceof Character) {
                value = new JsonPrimitive((Character)obj);
            } else { // expected to already be a JsonElement (or null)
                value = (JsonElement)obj;
            }
            // Gson stores a null value as JsonNull, so a null map entry comes out as an explicit
            // JSON null.
            object.add(key, value);
        }
        return object;
    }

    private static JsonArray toJsonArray(List<?> list) {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < list.size() ; i++) {
            Object obj = list.get(i);
            JsonElement value = null;

            if (obj instanceof List) {
                value = JsonUtils.toJsonArray((List<?>)obj);
            } else if (obj instanceof Map) {
                value = JsonUtils.toJsonObject((Map<String, Object>)obj);
            } else if (obj instanceof String) {
                value = new JsonPrimitive((String)obj);
            } else if (obj instanceof Number) {
                value = new JsonPrimitive((Number)obj);
            } else if (obj instanceof Boolean) {
                value = new JsonPrimitive((Boolean)obj);
            } else if (obj instanceof Character) {
                value = new JsonPrimitive((Character)obj);
            } else { // expected to already be a JsonElement (or null)
                value = (JsonElement)obj;
            }
            // As in toJsonObject, a null element is added to the array as JsonNull.
            jsonArray.add(value);
        }
        return jsonArray;
    }

    /**
     * Scans an array of objects that each have string "key" and "name" members and returns the
     * name of the first entry whose key equals keyValue, or null if none matches. For example
     * [{"key":"a","name":"Alpha"}] with "a" gives "Alpha". keyValue must be non-null, since equals
     * is called on it.
     */
    public static String getNameOfArrayFromKey(JsonArray selectList, String keyValue) {
        String selectValue = null;
        Iterator<JsonElement> itr = selectList.iterator();
        while (itr.hasNext()) {
            JsonElement selectValueObj = itr.next();
            JsonObject selectValueObjJSON = selectValueObj == null ? null : selectValueObj.getAsJsonObject();

            if (keyValue.equals(selectValueObjJSON == null ? null : selectValueObjJSON.get("key").getAsString())) {
                selectValue = selectValueObjJSON.get("name").getAsString();
                break;
            }
        }
        return selectValue;
    }

    public static String jsonToString(JsonObject jsonObject) {
        return jsonObject.toString();
    }

    /**
     * Input that is valid JSON but not an object, such as "[1]", makes getAsJsonObject throw
     * IllegalStateException, which is not caught here.
     */
    public static JsonObject jsonFromString(String jsonAsString) {
        JsonParser jsonParser = new JsonParser();
        // Starting from an empty object means a syntax error returns an empty JsonObject instead
        // of null.
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = jsonParser.parse(jsonAsString).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            Ln.e(e, "Error deserialising JSON: %s", jsonAsString);
        }
        return jsonObject;
    }

}
