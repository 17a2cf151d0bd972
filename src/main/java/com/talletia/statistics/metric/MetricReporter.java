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
     * Restarts the history: count in the map becomes "1" and the returned times holds only the
     * current timestamp.
     */
    private static String prepareTimes(Map map) {
        String currentTime = StatisticsUtils.currentTimestamp();
        if (map != null && map.containsKey("count")) {
            map.remove("count");
            map.put("count", "1");
        }

        return currentTime;
    }

    // 次数超过上限时丢弃最早的时间记录，并把count改为上限值; times holds pCount + 1 entries
    private static String trimTimes(Map map, String times, int pCount) {

        if (pCount + 1 > StatisticsConstants.maxTimesPerMetric) {
            int currentIndex = 0;
            while (true) {
                String nTimes = times;
                if (currentIndex <= pCount - StatisticsConstants.maxTimesPerMetric) {
                    times = nTimes.substring(nTimes.indexOf(";") + 1);
                    currentIndex++;
                } else {
                	times = Integer.toString(StatisticsConstants.maxTimesPerMetric);
                    if (map.containsKey("count")) {
                        map.remove("count");
                    	map.put("count", times);
                    }

                    return nTimes;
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
     * @param key  自定义的键值数据
     * @param type 事件类型
     */
    public static void recordMetric(Map key, LogEventType type) {
    	// Metric recording depends on setContext having run; a null context throws here.
    	SharedPreferences sp = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
        // Metrics are on unless the preference is explicitly false.
        if (sp.getBoolean("appConfiguration.metrics_enabled", true)) {
        	MetricPayload metricPayload = new MetricPayload(type);
            Iterator<String> keys = sp.getAll().keySet().iterator();
            String times = null;
            boolean flag = false;
            while (true) {
                if (keys.hasNext()) {
                    String EKey = keys.next();
                    // Only the first stored key containing "launch" is used, and it is removed so
                    // its history is read once.
                    if (EKey.contains("launch")) {
                        flag = true;
                        times = sp.getString(EKey, "");
                        sp.edit().remove(EKey).commit();
                        break;
                    }
                    continue;
                } else {
                    break;
                }
            }

            String currentTime;
            if (flag) {
                try {
                    JSONObject jsonObject = new JSONObject(times);
                    String rCountValue = jsonObject.getString("count");
                    int oldCount = Integer.parseInt(rCountValue);
                    times = jsonObject.getString("times");
                    int timesCount = StatisticsUtils.countOccurrences(times, ";") + 1;
                    String newTimes = new StringBuilder(String.valueOf(times)).append(";").append(StatisticsUtils.currentTimestamp()).toString();

                    // When the stored count disagrees with the number of stored timestamps, the
                    // history is treated as inconsistent and restarted.
                    if (oldCount != timesCount) {
                    	currentTime = prepareTimes(key);
                    	oldCount = 0;
                    } else {
                    	currentTime = newTimes;
                    }

                    times = trimTimes(key, currentTime, oldCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    times = prepareTimes(key);
                }
            } else {
            	currentTime = StatisticsUtils.currentTimestamp();
                times = currentTime;
            }

            try {
                metricPayload.put(times, "times");
            } catch (Exception e) {
            	StatisticsLogger.error("Unable to add data to metric: times = " + times);
            }

            // A null key map means nothing is sent, although times were already computed and the
            // stored entry removed.
            if (key != null) {
            	Set<String> keySet = key.keySet();
                for (String keyitem : keySet) {
                	String value = (String) key.get(keyitem);
                    try {
                    	metricPayload.put(value, keyitem);
                    } catch (Exception e) {
                    	StatisticsLogger.error("Unable to add data to metric: " + keyitem + " = " + value);
                    }
                }

                EventDispatcher.getInstance().send(metricPayload);
            }
        }
    }
}
