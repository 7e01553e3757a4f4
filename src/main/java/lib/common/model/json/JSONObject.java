/*
 * Wraps an org.json object so that callers see the library's own JSONObject and JSONArray. Every
 * get* read goes first through require, which rejects a missing key or JSON null, and only then
 * asks org.json to convert; its conversion errors come back as CheckedNullPointerException. wrap
 * and unwrap translate at each boundary, in reads and in put, and JSONArray uses them too, so the
 * wrappers always share the underlying org.json data. Equality follows that shared data, not the
 * content.
 */
package lib.common.model.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lib.common.entity.CheckedNullPointerException;

/**
 * A JSON object over Android's org.json. The get* reads throw CheckedNullPointerException when the key is
 * missing, null or of another type; the opt* reads fall back to 0, "" or null. Nested objects and arrays are
 * views of the same data, so a change through one shows in the other.
 */
public class JSONObject {

    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    /**
     * Parses a JSON object text; throws JSONException when it is not one.
     */
    public JSONObject(String text) {
        // A null text is caught as well, so both a null and a malformed text reach the caller as
        // the one unchecked JSONException.
        try {
            json = new org.json.JSONObject(text);
        } catch (org.json.JSONException | NullPointerException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Package-private and not copying: wrap and JSONArray use it so that a nested object handed
     * out stays a view of its parent's data.
     */
    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public Object get(String key) throws CheckedNullPointerException {
        return wrap(require(key));
    }

    public int getInt(String key) throws CheckedNullPointerException {
        // require runs first, so a missing key or JSON null fails with "no value for key". A
        // present value org.json can't convert, such as a non-numeric string, fails in getInt
        // instead.
        require(key);
        try {
            return json.getInt(key);
        } catch (org.json.JSONException e) {
            throw new CheckedNullPointerException(e.getMessage());
        }
    }

    public long getLong(String key) throws CheckedNullPointerException {
        require(key);
        try {
            return json.getLong(key);
        } catch (org.json.JSONException e) {
            throw new CheckedNullPointerException(e.getMessage());
        }
    }

    public double getDouble(String key) throws CheckedNullPointerException {
        require(key);
        try {
            return json.getDouble(key);
        } catch (org.json.JSONException e) {
            throw new CheckedNullPointerException(e.getMessage());
        }
    }

    public String getString(String key) throws CheckedNullPointerException {
        // Any present value is turned into text, so a number 5 gives "5" and a nested object gives
        // its JSON text.
        return String.valueOf(require(key));
    }

    public JSONObject getJSONObject(String key) throws CheckedNullPointerException {
        Object value = require(key);
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        throw new CheckedNullPointerException(key + " is not an object");
    }

    public JSONArray getJSONArray(String key) throws CheckedNullPointerException {
        Object value = require(key);
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        throw new CheckedNullPointerException(key + " is not an array");
    }

    public Object opt(String key) {
        return wrap(json.opt(key));
    }

    public int optInt(String key) {
        return json.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public String optString(String key) {
        Object value = json.opt(key);
        // JSON null is mapped to "" here, because String.valueOf would otherwise give the text
        // "null".
        return value == null || value == org.json.JSONObject.NULL ? "" : String.valueOf(value);
    }

    public JSONObject optJSONObject(String key) {
        org.json.JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JSONObject(value);
    }

    public JSONArray optJSONArray(String key) {
        org.json.JSONArray value = json.optJSONArray(key);
        return value == null ? null : new JSONArray(value);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Set<String> keySet() {
        // A copy, so changing the returned set leaves the object's keys untouched.
        Set<String> keys = new LinkedHashSet<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    /**
     * The entries in key order, values as get returns them.
     */
    public Map<String, Object> getBackedMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // The map itself is new, but nested objects and arrays in it are wrapped views, so
            // changes to them do reach this object.
            map.put(key, wrap(json.opt(key)));
        }
        return map;
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public JSONObject put(String key, Object value) {
        try {
            // Wrapper values are unwrapped, so the stored value is their own org.json data and
            // later changes through the wrapper show here. A value org.json refuses is rethrown as
            // the unchecked JSONException.
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public Object remove(String key) {
        return wrap(json.remove(key));
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Two wrappers are equal when they are views of the same data.
     */
    @Override
    public boolean equals(Object other) {
        // Two separate parses of the same text are not equal. MemoryCommunicationCaches.remove
        // relies on this, so only the very object that was added can be removed.
        return other instanceof JSONObject && ((JSONObject) other).json == json;
    }

    @Override
    public int hashCode() {
        // Uses the identity of the shared data to match equals, so equal wrappers always hash the
        // same.
        return System.identityHashCode(json);
    }

    private Object require(String key) throws CheckedNullPointerException {
        Object value = json.opt(key);
        // A key explicitly set to JSON null counts as missing for every get* read.
        if (value == null || value == org.json.JSONObject.NULL) {
            throw new CheckedNullPointerException("no value for " + key);
        }
        return value;
    }

    /**
     * Values that are not org.json objects or arrays, such as strings, numbers, booleans, NULL or
     * null, pass through unchanged.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).json;
        }
        return value;
    }
}
