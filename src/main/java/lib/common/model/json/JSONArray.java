package lib.common.model.json;

import lib.common.entity.CheckedNullPointerException;

/**
 * A JSON array over Android's org.json, read and written like {@link JSONObject}.
 */
public class JSONArray {

    final org.json.JSONArray json;

    public JSONArray() {
        json = new org.json.JSONArray();
    }

    /**
     * Parses a JSON array text; throws JSONException when it is not one.
     */
    public JSONArray(String text) {
        try {
            json = new org.json.JSONArray(text);
        } catch (org.json.JSONException | NullPointerException e) {
            throw new JSONException(e.getMessage());
        }
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) throws CheckedNullPointerException {
        return JSONObject.wrap(require(index));
    }

    public int getInt(int index) throws CheckedNullPointerException {
        require(index);
        try {
            return json.getInt(index);
        } catch (org.json.JSONException e) {
            throw new CheckedNullPointerException(e.getMessage());
        }
    }

    public String getString(int index) throws CheckedNullPointerException {
        return String.valueOf(require(index));
    }

    public JSONObject getJSONObject(int index) throws CheckedNullPointerException {
        Object value = require(index);
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        throw new CheckedNullPointerException(index + " is not an object");
    }

    public JSONArray getJSONArray(int index) throws CheckedNullPointerException {
        Object value = require(index);
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        throw new CheckedNullPointerException(index + " is not an array");
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject value = json.optJSONObject(index);
        return value == null ? null : new JSONObject(value);
    }

    /**
     * Appends the value.
     */
    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    /**
     * Sets the value at the index, padding with nulls when the array is shorter.
     */
    public JSONArray put(int index, Object value) {
        try {
            json.put(index, JSONObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    /**
     * Removes the value at the index; the values after it move down by one. An index out of range
     * changes nothing.
     */
    public void remove(int index) {
        json.remove(index);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private Object require(int index) throws CheckedNullPointerException {
        Object value = json.opt(index);
        if (value == null || value == org.json.JSONObject.NULL) {
            throw new CheckedNullPointerException("no value at " + index);
        }
        return value;
    }
}
