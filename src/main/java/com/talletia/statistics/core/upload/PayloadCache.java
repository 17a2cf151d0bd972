package com.talletia.statistics.core.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talletia.statistics.StatisticsConfig;
import com.talletia.statistics.config.CloudClient;
import com.talletia.statistics.config.StatisticsConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 待上报的统计数据, kept in the STATISTICS_CACHE preferences until the collector took them
 */
public final class PayloadCache {
    /**
     * The last key handed out; only used inside the synchronized add.
     */
    private static long lastKey = 0L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("STATISTICS_CACHE", Context.MODE_PRIVATE);
    }

    /**
     * 强制上传缓存的数据
     */
    public static void flush(Context context) {
        EventDispatcher.getInstance().upload(context);
    }

    static synchronized void add(Context context, String json) {
        // Zero-padded increasing keys keep the payloads in the order they were recorded.
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
        // Keys rise even within one millisecond: two adds at 1700000000000 get 1700000000000 and
        // 1700000000001, stored as 0000001700000000000 and 0000001700000000001. commit writes
        // before returning, so the upload that follows sees the payload.
        prefs(context).edit().putString(String.format("%019d", lastKey), json).commit();
    }

    /**
     * Posts the cached payloads in batches of at most maxBatchSize and drops each batch the
     * collector took; false when one was not taken.
     */
    static boolean upload(Context context) {
        SharedPreferences sp = prefs(context);
        while (true) {
            // Re-read each round: the TreeMap sorts keys oldest first, and payloads added
            // meanwhile join a later batch.
            TreeMap<String, ?> cached = new TreeMap<String, Object>(sp.getAll());
            if (cached.isEmpty()) {
                return true;
            }
            List<Object> batch = new ArrayList<Object>();
            SharedPreferences.Editor taken = sp.edit();
            for (String key : cached.keySet()) {
                // With 25 cached and a batch size of 10 the rounds post 10, 10 and 5.
                if (batch.size() == StatisticsConstants.maxBatchSize) {
                    break;
                }
                batch.add(cached.get(key));
                taken.remove(key);
            }
            // Each cached value is already JSON text, so joining with commas inside brackets makes
            // a JSON array. The removals are committed only after a 200; on failure the editor is
            // dropped and the whole batch stays for a later try.
            if (!new CloudClient().post(StatisticsConfig.baseUrl, "[" + TextUtils.join(",", batch) + "]")) {
                return false;
            }
            taken.commit();
        }
    }
}
