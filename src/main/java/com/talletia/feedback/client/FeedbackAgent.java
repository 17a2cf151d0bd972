package com.talletia.feedback.client;

import android.content.Context;

import com.talletia.feedback.core.FeedbackConstants;
import com.talletia.feedback.payload.FeedbackPayload;
import com.talletia.statistics.StatisticsAgent;
import com.talletia.statistics.StatisticsConfig;
import com.talletia.statistics.config.CloudClient;

/**
 * 用户反馈的门面
 */
public final class FeedbackAgent {

    /**
     * Takes the app and device values from the statistics init, which reads the same manifest and
     * phone values.
     *
     * @param context application context
     */
    public static void init(Context context) {
        // StatisticsAgent.init must run first: the copies below read StatisticsConfig fields it
        // fills, and copying before it would store nulls and zeros.
        StatisticsAgent.init(context);
        FeedbackConstants.appId = StatisticsConfig.apiKey;
        FeedbackConstants.appVersion = StatisticsConfig.appVersion;
        FeedbackConstants.epochOffset = StatisticsConfig.startTime;
        FeedbackConstants.carrier = StatisticsConfig.networkOperator;
        FeedbackConstants.networkType = StatisticsConfig.networkType;
        FeedbackConstants.deviceId = StatisticsConfig.deviceId;
    }

    /**
     * 把反馈发送到服务器, on the caller's thread
     *
     * @param content     反馈内容
     * @param contactInfo 联系方式
     */
    public static void submit(String content, String contactInfo) {
        // Blocks the calling thread for up to the client's timeouts; post's result is dropped, so
        // a failed send is neither retried nor cached.
        FeedbackPayload payload = new FeedbackPayload();
        payload.setContent(content);
        payload.setContactInfo(contactInfo);
        new CloudClient().post(StatisticsConfig.baseUrl, payload.toJson());
    }
}
