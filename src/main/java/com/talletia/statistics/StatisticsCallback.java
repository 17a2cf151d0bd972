/*
 * Receives the outcome of an upload as one true or false flag.
 */
package com.talletia.statistics;

/**
 * 上传完成之后，收到回调
 */
public interface StatisticsCallback {
    void onResult(boolean result);
}
