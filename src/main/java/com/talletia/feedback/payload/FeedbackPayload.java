/*
 * Builds the JSON body of a feedback report. The JsonPayload constructor puts the app id first;
 * this constructor then adds report type, app version, time, SDK tag and a nested "device" object
 * of build and network facts. toJson adds the user's contact and content last. The setters only
 * hold the two strings, so they may be called any time before toJson; a JSONException in either
 * step is logged and leaves the payload partly filled.
 */
package com.talletia.feedback.payload;

import android.os.Build;

import com.talletia.feedback.core.FeedbackConstants;
import com.talletia.feedback.core.config.ReportType;
import com.talletia.feedback.core.util.NetworkUtils;
import com.talletia.statistics.StatisticsLogger;

import java.util.Date;

import org.json.JSONException;

public final class FeedbackPayload extends JsonPayload {
    private String contactInfo;
    private String content;

    /**
     * 创建FeedbackPayload对象，初始化所有和反馈接口相关的数据
     */
    public FeedbackPayload() {
        try {
        	put(ReportType.FEEDBACK.getValue(), "type");
            put(FeedbackConstants.appVersion, "app_version");
            long currentTime = new Date().getTime() / 1000L;
            // Time is whole seconds since the Unix epoch minus FeedbackConstants.epochOffset, sent
            // as a string.
            put(String.valueOf(currentTime - FeedbackConstants.epochOffset), "time");
            put("Android", "device", "os_name");
            put(Build.VERSION.RELEASE, "device", "os_version");
            put(Build.VERSION.INCREMENTAL, "device", "os_build");
            put(Build.MANUFACTURER, "device", "manufacturer");
            put(Build.MODEL, "device", "model");
            put(Build.PRODUCT, "device", "product");
            put(Build.BRAND, "device", "brand");
            put(Build.DEVICE, "device", "device");
            put(FeedbackConstants.carrier, "device", "current_carrier");
            put(NetworkUtils.networkTypeName(FeedbackConstants.networkType), "device", "network_type");
            put(FeedbackConstants.deviceId, "device", "did");
            put("feedback V1.0.0", "sdk_version");
        } catch (JSONException e) {
            StatisticsLogger.error("Exception creating Feedback Payload.", e);
        }
    }

    @Override
    public final String toJson() {
        try {
            // Written at serialization, so each toJson call carries the latest setter values and
            // overwrites the same keys; contactInfo sits inside a "user" object.
            put(contactInfo, "user", "contactInfo");
            put(content, "content");
        } catch (JSONException e) {
            StatisticsLogger.error("Exception getting Feedback Payload as JSON.", e);
        }

        return payload.toString();
    }

    /**
     * 设置反馈接口的联系方式数据
     *
     * @param contactInfo 联系方式
     */
    public final void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * 设置反馈接口的反馈内容数据
     *
     * @param content 反馈内容
     */
    public final void setContent(String content) {
        this.content = content;
    }
}
