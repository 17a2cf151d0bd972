package com.talletia.statistics.core.util;

import com.talletia.statistics.StatisticsConfig;

/**
 * 统计模块的时间及文本辅助方法 (the device helpers are DeviceUtils')
 */
public final class StatisticsUtils {

    /**
     * Seconds since the statistics time base, StatisticsConfig.startTime.
     */
    public static String currentTimestamp() {
        // Whole seconds, truncated: 1700000000500 ms with a start time of 1600000000 gives
        // 100000000.
        return String.valueOf(System.currentTimeMillis() / 1000L - StatisticsConfig.startTime);
    }

    /**
     * Counts the non-overlapping occurrences of sub in text.
     */
    public static int countOccurrences(String text, String sub) {
        int count = 0;
        // The search resumes after each match, so matches do not overlap: "aaaa" with "aa" counts
        // 2.
        for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }
}
