/*
 * Wraps org.json reads and writes so that JSONException never reaches the caller. Each getter
 * starts from the caller's default and replaces it only when the lookup succeeds, so a missing
 * key, a wrong type or a failed coercion all yield the default. Each putter drops a failed write
 * silently, leaving the object as it was. The object or array argument must be non-null, or
 * NullPointerException is thrown.
 */
package co.brirelia.tigo.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Utils
 */
public class JSONUtils {

    /**
     * Return a JSONObject from a String, if the string not contain a JSONObject valid the method return null
     *
     * @return The JSONObject parsed or null
     */
    public static JSONObject stringToJSONObject(String json) {
        // Stays null when the text is not a valid JSON object, including a JSON array or a plain
        // value.
        JSONObject result = null;

        try {
            result = new JSONObject(json);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Return a String from a JSONObject
     *
     * @return String
     */
    public static String jsonObjectToString(JSONObject object) {
        // Gives the compact form, without indentation.
        return object.toString();
    }

    /**
     * Get a string from JSONObject
     */
    public static String getString(JSONObject jsonObject, String name, String defaultValue) {
        String result = defaultValue;

        try {
            result = jsonObject.getString(name);

            // A JSON null reads back as the text "null" and is treated as absent; a real string
            // "null" is also replaced by the default.
            if (result.equals("null")) {
                result = defaultValue;
            }
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a string in a JSONObject
     */
    public static void putString(JSONObject jsonObject, String name, String value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Get a boolean from JSONObject
     */
    public static boolean getBoolean(JSONObject jsonObject, String name, boolean defaultValue) {
        boolean result = defaultValue;

        try {
            // The strings "true" and "false", in any case, are also accepted.
            result = jsonObject.getBoolean(name);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a boolean in a JSONObject
     */
    public static void putBoolean(JSONObject jsonObject, String name, boolean value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Get a int from JSONObject
     */
    public static int getInt(JSONObject jsonObject, String name, int defaultValue) {
        int result = defaultValue;

        try {
            // A double is truncated toward zero and a numeric string is parsed; other values give
            // the default.
            result = jsonObject.getInt(name);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a int in a JSONObject
     */
    public static void putInt(JSONObject jsonObject, String name, int value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Get a long from JSONObject
     */
    public static long getLong(JSONObject jsonObject, String name, long defaultValue) {
        long result = defaultValue;

        try {
            result = jsonObject.getLong(name);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a long in a JSONObject
     */
    public static void putLong(JSONObject jsonObject, String name, long value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Get a double from JSONObject
     */
    public static double getDouble(JSONObject jsonObject, String name, double defaultValue) {
        double result = defaultValue;

        try {
            result = jsonObject.getDouble(name);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a double in a JSONObject
     */
    public static void putDouble(JSONObject jsonObject, String name, double value) {
        try {
            // org.json rejects NaN and infinite values, so the key is then left unchanged.
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Get a inner JSONObject from JSONObject
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String name, JSONObject defaultValue) {
        JSONObject result = defaultValue;

        try {
            result = jsonObject.getJSONObject(name);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a JSONObject in a JSONObject
     */
    public static void putJSONObject(JSONObject jsonObject, String name, JSONObject value) {
        try {
            // A null value removes the key instead of storing it.
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Put a JSONArray in a JSONObject
     */
    public static void putJSONObject(JSONObject jsonObject, String name, JSONArray value) {
        // Same effect as putJSONArray; the overload is picked by the value's static type.
        try {
            jsonObject.put(name, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Get a inner JSONObject from JSONArray
     */
    public static JSONObject getJSONObject(JSONArray jsonArray, int index, JSONObject defaultValue) {
        JSONObject result = defaultValue;

        try {
            // An index out of range or an element that is not an object yields the default.
            result = jsonArray.getJSONObject(index);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a JSONObject in a JSONArray
     */
    public static void putJSONObject(JSONArray jsonArray, JSONObject value) {
        // Appends at the end of the array; no JSONException can occur, so nothing is caught.
        jsonArray.put(value);
    }

    /**
     * Get a JSONArray
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String name, JSONArray defaultValue) {
        JSONArray result = defaultValue;

        try {
            // A value that is not an array, such as an object or string, yields the default.
            result = jsonObject.getJSONArray(name);
        } catch (JSONException ignore) {
        }

        return result;
    }

    /**
     * Put a JSONArray in a JSONObject
     */
    public static void putJSONArray(JSONObject jsonObject, String name, JSONArray jsonArray) {
        try {
            jsonObject.put(name, jsonArray);
        } catch (JSONException ignore) {
        }
    }
}
