/*
 * Purchase data kept as an insertion-ordered map of keys to values. getJsonString() serializes it
 * with Gson, and getJsonObject() re-parses that text into an org.json object, returning null if
 * parsing fails.
 */
package com.telsanor.platform.android.payment;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NMPurchase extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = -2526703373688122363L;

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public JSONObject getJsonObject() {
        JSONObject jo = null;

        try {
            jo = new JSONObject(getJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }
}
