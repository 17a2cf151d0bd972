/*
 * Static entry point of the statistics module. init runs once per process under the shared lock.
 * It reads the API key and channel from manifest meta-data, fills StatisticsConfig with phone,
 * account and device-id facts, starts EventDispatcher and its upload schedule, gives
 * MetricReporter the context and records the version code. onEvent calls init itself before
 * passing an event map to MetricReporter; flush and setCallback pass through to the upload classes
 * under the same lock.
 */
package com.talletia.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.talletia.device.util.DeviceUtils;
import com.talletia.statistics.config.LogEventType;
import com.talletia.statistics.config.StatisticsConstants;
import com.talletia.statistics.metric.MetricReporter;
import com.talletia.statistics.core.upload.EventDispatcher;
import com.talletia.statistics.core.upload.PayloadCache;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;

/**
 * 统计分析包的门面，包含初始化接口及触发上传的方法
 */
public class StatisticsAgent {
  /**
   * Monitor shared by init, flush and setCallback; being public, other classes can synchronize on
   * it as well.
   */
  public static final Byte[] lock = new Byte[0];
  /**
   * Application context saved by init; flush hands it to PayloadCache, so init has to run first.
   */
  private static Context appContext = null;

  private StatisticsAgent() {
  }

  /**
   * 强制触发上传
   */
  public static void flush() {
    synchronized (lock) {
      PayloadCache.flush(appContext);
    }
  }

  /**
   * 当应用程序启动的时候，启动初始化，获取很多统计数据及设备相关信息，必须在应用程序使用
   * 任何统计分析接口前初始化，AndroidManifest里面需要配置相关的APPKEY，没有的话初始化会报错
   *
   * @param context application context
   */
  public static void init(Context context) {
    synchronized (lock) {
      // Reassigned on every call, even once initialized, like baseUrl at the end of the block.
      appContext = context.getApplicationContext();

      // initialized is set only after all steps below complete, so if one of them throws, the next
      // init call starts over.
      if (StatisticsConfig.initialized) {
        StatisticsLogger.verbose("Already initialized...");
      } else {
        StatisticsLogger.verbose("Initializing...");
        GregorianCalendar calendar = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
        calendar.setTimeZone(new SimpleTimeZone(0, "GMT"));
        // The zone is set before the instant is computed, and the result is kept in seconds.
        StatisticsConfig.startTime = (calendar.getTimeInMillis() / 1000L);
        String apiKey = null;
        String channel = null;

        try {
          // GET_META_DATA is needed for metaData to be filled in.
          ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
          // Both values come from the manifest meta-data keys "appuid" and "marketinfo"; a missing
          // key or failed lookup leaves them null.
          if ((appInfo != null) && (appInfo.metaData != null) && (appInfo.metaData.containsKey("appuid"))) {
            apiKey = appInfo.metaData.getString("appuid");
          }

          if ((appInfo != null) && (appInfo.metaData != null) && (appInfo.metaData.containsKey("marketinfo"))) {
            channel = appInfo.metaData.getString("marketinfo");
          }
        } catch (Exception e) {
          StatisticsLogger.error("Unexpected error while reading application info.", e);
        }

        // A missing key is only logged; initialization goes on with a null apiKey.
        if ((apiKey == null) || (apiKey.equals(""))) {
          StatisticsLogger.error("No AppStatistics api key specified. Please make sure you have specified your api key in your AndroidManifest.xml");
        }

        if ((channel == null) || (channel.equals(""))) {
          // An absent or empty channel becomes "preload".
          channel = "preload";
        }

        StatisticsConfig.apiKey = apiKey;
        StatisticsConfig.channel = channel;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        StatisticsConfig.simOperator = telephonyManager.getSimOperatorName();
        StatisticsConfig.networkOperator = telephonyManager.getNetworkOperatorName();
        // The network type is read only when READ_PHONE_STATE is both declared and granted;
        // otherwise it is NETWORK_TYPE_UNKNOWN.
        StatisticsConfig.networkType = DeviceUtils.hasPermission(appContext, "android.permission.READ_PHONE_STATE")
            ? telephonyManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
        String email;
        // Without GET_ACCOUNTS, or with no matching account, email and name are stored as empty
        // strings rather than null.
        if (!DeviceUtils.hasPermission(appContext, "android.permission.GET_ACCOUNTS")
            || (email = DeviceUtils.getAccountEmail(appContext)) == null) {
          email = "";
        }
        StatisticsConfig.accountEmail = email;
        String accountName;
        if (!DeviceUtils.hasPermission(appContext, "android.permission.GET_ACCOUNTS")
            || (accountName = DeviceUtils.getAccountName(appContext)) == null) {
          accountName = "";
        }
        StatisticsConfig.accountName = accountName;
        // A null or withheld IMEI falls back to the default; either way the stored id is converted to
        // hex form below.
        String imei = null;
        try {
          imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
          // no phone-state permission, or the platform withholds the device id
        }
        if (imei != null) {
          StatisticsConfig.deviceId = imei;
        } else {
          StatisticsLogger.error("NO IMEI");
          StatisticsConfig.deviceId = StatisticsConstants.defaultImei;
        }
        // Replaced by its hex form, so after init deviceId holds the converted id, not the raw
        // IMEI.
        StatisticsConfig.deviceId = DeviceUtils.toHexId(StatisticsConfig.deviceId);
        // These run before initialized is set; recordMetric uses the context given to
        // MetricReporter here, which is why onEvent calls init first.
        EventDispatcher.getInstance().start(appContext);
        EventDispatcher.scheduleUploads();
        MetricReporter.setContext(appContext);
        try {
          PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
          int pkgVersion = packageInfo.versionCode;
          // Saved in the "STATISTICS" preferences, the same file MetricReporter reads; commit
          // writes synchronously.
          appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE).edit().putInt("app_version_code", pkgVersion).commit();
          StatisticsConfig.appVersion = Integer.toString(pkgVersion);
        } catch (PackageManager.NameNotFoundException e) {
          StatisticsLogger.verbose(e.toString());
        }

        StatisticsConfig.initialized = true;
        StatisticsLogger.verbose("Done initializing...");
      }

      StatisticsConfig.baseUrl = StatisticsConstants.baseUrl;
    }
  }

  /**
   * 记录一次自定义事件，如备份引擎的"use_ztebackup_sdk"
   *
   * @param context 上下文
   * @param eventId 事件名
   * @param label   事件标签
   */
  public static void onEvent(Context context, String eventId, String label) {
    // Guarantees initialization and MetricReporter's context; the recording below runs outside the
    // lock.
    init(context);
    HashMap<String, String> event = new HashMap<String, String>();
    // This map has no "count" key, so MetricReporter's count rewriting leaves it unchanged.
    event.put("event_id", eventId);
    event.put("label", label);
    MetricReporter.recordMetric(event, LogEventType.EVENT);
  }

  /**
   * 回调接口，在上报完成之后回调
   *
   * @param callback 回调的接口
   */
  public static void setCallback(StatisticsCallback callback) {
    synchronized (lock) {
      EventDispatcher.getInstance().setCallback(callback);
    }
  }
}
