/*
 * Base for JSON request bodies: holds one JSONObject, puts the app id under "appid" on
 * construction, and lets subclasses write string values at nested key paths before toJson
 * serializes it.
 */
package com.talletia.feedback.payload;

import com.talletia.feedback.core.FeedbackConstants;
import com.talletia.statistics.StatisticsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPayload {
    protected JSONObject payload = new JSONObject();

    public JsonPayload() {
        try {
            put(FeedbackConstants.appId, "appid");
        } catch (JSONException e) {
            StatisticsLogger.warn(
                    "Exception setting date.", e);
        }
    }

    public String toJson() {
        return payload.toString();
    }

    /**
     * 按键路径写入值，路径上缺少的中间对象会被创建
     */
    public final void put(String value, String... keys) throws JSONException {
        JSONObject node = this.payload;
        int i = 0;
        // Each key but the last descends one level, reusing or creating an object; put("x",
        // "device", "model") on {} gives {"device":{"model":"x"}}, and a later "device", "brand"
        // put adds to that same object.
        while (i < keys.length) {
            String key = keys[i];
            if (i == keys.length - 1) {
                node.put(key, value);
            } else if (node.has(key)) {
                // getJSONObject throws JSONException when the existing value is not an object, so
                // a path cannot pass through a string leaf.
                node = node.getJSONObject(key);
            } else {
                JSONObject child = new JSONObject();
                node.put(key, child);
                node = child;
            }
            i += 1;
        }
    }
}
