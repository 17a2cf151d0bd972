package com.talletia.feedback.core;

/**
 * 反馈模块的全局配置信息, filled by FeedbackAgent.init
 */
public final class FeedbackConstants {
    /**
     * All fields are static and unset until FeedbackAgent.init runs, so the strings stay null
     * before then.
     */
    public static String appId;
    public static String appVersion;
    /**
     * Epoch seconds of the time base subtracted from the report time.
     */
    public static long epochOffset;
    public static String carrier;
    public static int networkType;
    public static String deviceId;
}
