/*
 * Maps a numeric network type to a display name for statistics payloads.
 */
package com.talletia.feedback.core.util;

public final class NetworkUtils {
    // Indexed by the TelephonyManager.NETWORK_TYPE_* values.
    private static final String[] names = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT",
            "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR" };

    /**
     * 网络类型的名称
     */
    public static String networkTypeName(int type) {
        // Zero, negative and out-of-range codes give "UNKNOWN": 13 gives "LTE", while -1 or 21
        // fall back.
        return type > 0 && type < names.length ? names[type] : "UNKNOWN";
    }
}
