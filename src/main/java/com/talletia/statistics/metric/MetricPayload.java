/*
 * Statistics payload for one metric record. It writes the event type, the SDK tag and, for every
 * type but "event" (launch and exception), the device model; a JSONException only prints its stack
 * trace.
 */
package com.talletia.statistics.metric;

import android.os.Build;

import com.talletia.statistics.config.LogEventType;
import com.talletia.statistics.core.upload.StatisticsPayload;

import org.json.JSONException;

public final class MetricPayload extends StatisticsPayload {
    MetricPayload(LogEventType type) {
        super();
        try {
            put(type.getValue(), "type");
            if (!type.getValue().equals("event")) {
                put(Build.MODEL, "model");
            }
            put("statistics V1.0.0", "sdk_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
