/*
 * Two helpers over org.json: one reads a single key from object text, the other tests whether text
 * parses as an object or an array.
 */
package com.renvozo.util.net;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /** The value under key in a JSON object text, as a string; null when json is empty or key is missing. */
    public static String getString(String json, String key) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        // isNull is true both for a missing key and for a JSON null, so both give null; other
        // values come back as text through getString.
        return object.isNull(key) ? null : object.getString(key);
    }

    /** Whether text is a JSON object or array. */
    public static boolean isValidJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            // Array text fails the object parse first, so this second attempt is what accepts it.
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }
}
