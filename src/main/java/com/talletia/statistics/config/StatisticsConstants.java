package com.talletia.statistics.config;

public final class StatisticsConstants {
	/**
	 * Ten minutes expressed in seconds.
	 */
	public static long sessionTimeoutSeconds = 600L;
	/**
	 * Upper limit on timestamps kept per metric; older entries are trimmed by MetricReporter.
	 */
	public static int maxTimesPerMetric = 100;
	public static int maxBatchSize = 100;
  
	/**
	 * The collector, where statistics batches and feedback are posted; its host is the collector.host setting.
	 */
	public static String baseUrl = System.getProperty("collector.host", "https://collector.example") + "/dcs/";
	public static String defaultImei = "999999999999999";
}
