/*
 * Process-wide mutable settings kept in static fields: StatisticsAgent.init fills them once,
 * guarded by initialized, and the other statistics classes read them.
 */
package com.talletia.statistics;

import com.talletia.statistics.config.StatisticsConstants;

/**
 * 记录所有的全局配置信息
 */
public final class StatisticsConfig {
    public static boolean debugMode = false;
    public static boolean initialized = false;

    public static String apiKey = null;
    public static String channel = null;
    public static String appVersion;

    /**
     * Seconds, set by init from a fixed GMT calendar instant.
     */
    public static long startTime = 0L;
    
    public static String baseUrl = StatisticsConstants.baseUrl;

    public static String networkOperator;
    public static String simOperator;
    public static int networkType;
    public static String accountEmail;
    public static String accountName;
    public static String deviceId;
}
