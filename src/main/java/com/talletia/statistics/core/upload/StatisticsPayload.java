/*
 * Builds the common statistics JSON body from the values StatisticsConfig holds. App fields go at
 * the top level, and device and user fields go under nested "device" and "user" keys, following
 * the key path given after each value.
 */
package com.talletia.statistics.core.upload;

import com.talletia.feedback.core.util.NetworkUtils;
import com.talletia.feedback.payload.JsonPayload;
import com.talletia.statistics.StatisticsConfig;
import com.talletia.statistics.StatisticsLogger;

import org.json.JSONException;

/**
 * Statistics payload: JsonPayload's put / toJson, with the statistics app id and the values init
 * gathered.
 */
public class StatisticsPayload extends JsonPayload {
    public StatisticsPayload() {
        try {
            put(StatisticsConfig.apiKey, "appid");
            put(StatisticsConfig.channel, "channel");
            put(StatisticsConfig.appVersion, "app_version");
            put(StatisticsConfig.deviceId, "device", "did");
            put(StatisticsConfig.networkOperator, "device", "current_carrier");
            put(StatisticsConfig.simOperator, "device", "sim_operator");
            // The numeric type is written as its name, e.g. 13 as "LTE".
            put(NetworkUtils.networkTypeName(StatisticsConfig.networkType), "device", "network_type");
            put(StatisticsConfig.accountEmail, "user", "email");
            put(StatisticsConfig.accountName, "user", "name");
        } catch (JSONException e) {
            StatisticsLogger.error("Exception creating Statistics Payload.", e);
        }
    }
}
