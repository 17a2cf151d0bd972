/*
 * Turns one metric into a MetricPayload and hands it to EventDispatcher. recordMetric reads the
 * "STATISTICS" preferences through the context that setContext must supply first. It consumes one
 * stored entry whose key contains "launch", merges its ";"-separated timestamps with the current
 * one, caps them through trimTimes, and copies the caller's string fields into the payload.
 * prepareTimes and trimTimes also rewrite a "count" field in the caller's map when it has one.
 */
package com.talletia.statistics.metric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.StatisticsLogger;
import com.talletia.statistics.config.LogEventType;
import com.talletia.statistics.config.StatisticsConstants;
import com.talletia.statistics.core.upload.EventDispatcher;
import com.talletia.statistics.core.util.StatisticsUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 各种指标的统计
 */
public final class MetricReporter {
    // 应用上下文
    private static Context context = null;
  
    /**
     * Starts a fresh history: returns only the current timestamp and resets an existing "count"
     * field to "1".
     */
    private static String prepareTimes(Map map) {
        String currentTime = StatisticsUtils.currentTimestamp();
        if (map != null && map.containsKey("count")) {
            map.remove("count");
            map.put("count", "1");
        }

        return currentTime;
    }

    // 次数超过上限时丢弃最早的时间记录，并把count改为上限值; times holds previousCount + 1 entries
    private static String trimTimes(Map map, String times, int previousCount) {

        // Drops previousCount - max + 1 leading entries. With max 100 and previousCount 100, the
        // 101 entries lose one and count becomes "100"; with previousCount 105, six are dropped.
        if (previousCount + 1 > StatisticsConstants.maxTimesPerMetric) {
            int currentIndex = 0;
            while (true) {
                String trimmed = times;
                if (currentIndex <= previousCount - StatisticsConstants.maxTimesPerMetric) {
                    times = trimmed.substring(trimmed.indexOf(";") + 1);
                    currentIndex++;
                } else {
                	// times is reused here to hold the capped count as a string.
                	times = Integer.toString(StatisticsConstants.maxTimesPerMetric);
                    if (map.containsKey("count")) {
                        map.remove("count");
                    	map.put("count", times);
                    }

                    return trimmed;
                }
            }
        }

        return times;
    }

    /**
     * 所有metric调用之前必须统一初始化以下上下文参数
     *
     * @param context application context
     */
    public static void setContext(Context context) {
        MetricReporter.context = context;
    }

    /**
     * 记录一次指标数据并交给上报模块
     *
     * @param fields 自定义的键值数据
     * @param type 事件类型
     */
    public static void recordMetric(Map fields, LogEventType type) {
    	SharedPreferences sp = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
        // Metrics default to enabled; when the flag is false nothing is recorded or sent.
        if (sp.getBoolean("appConfiguration.metrics_enabled", true)) {
        	MetricPayload metricPayload = new MetricPayload(type);
            Iterator<String> keys = sp.getAll().keySet().iterator();
            String times = null;
            boolean found = false;
            while (true) {
                if (keys.hasNext()) {
                    String storedKey = keys.next();
                    // Only the first matching key in the map's iteration order is used, and it is
                    // removed at once, so one call consumes each stored history.
                    if (storedKey.contains("launch")) {
                        found = true;
                        times = sp.getString(storedKey, "");
                        sp.edit().remove(storedKey).commit();
                        break;
                    }
                    continue;
                } else {
                    break;
                }
            }

            String currentTime;
            if (found) {
                try {
                    // The stored value is JSON with a "count" and a ";"-separated "times"; count
                    // "2" with "t1;t2" has 2 entries, so the current timestamp is appended to make
                    // 3.
                    JSONObject jsonObject = new JSONObject(times);
                    int oldCount = Integer.parseInt(jsonObject.getString("count"));
                    times = jsonObject.getString("times");
                    int timesCount = StatisticsUtils.countOccurrences(times, ";") + 1;
                    String newTimes = times + ";" + StatisticsUtils.currentTimestamp();

                    // A count that disagrees with the entries discards the history: only the
                    // current timestamp is kept, and oldCount 0 lets trimTimes pass it through.
                    if (oldCount != timesCount) {
                    	currentTime = prepareTimes(fields);
                    	oldCount = 0;
                    } else {
                    	currentTime = newTimes;
                    }

                    times = trimTimes(fields, currentTime, oldCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    times = prepareTimes(fields);
                }
            } else {
                times = StatisticsUtils.currentTimestamp();
            }

            try {
                metricPayload.put(times, "times");
            } catch (Exception e) {
            	StatisticsLogger.error("Unable to add data to metric: times = " + times);
            }

            // A null fields map means nothing is sent, although times were already computed and the
            // stored entry removed.
            if (fields != null) {
            	Set<String> keySet = fields.keySet();
                for (String field : keySet) {
                	// Values must be Strings; the cast sits outside the try, so another type
                	// throws out of recordMetric.
                	String value = (String) fields.get(field);
                    try {
                    	metricPayload.put(value, field);
                    } catch (Exception e) {
                    	StatisticsLogger.error("Unable to add data to metric: " + field + " = " + value);
                    }
                }

                EventDispatcher.getInstance().send(metricPayload);
            }
        }
    }
}
