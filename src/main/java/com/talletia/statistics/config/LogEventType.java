/*
 * Metric event kinds; getValue gives the string MetricPayload writes under "type".
 */
package com.talletia.statistics.config;

public enum LogEventType {
    LAUNCH("launch"), 
    EVENT("event"), 
    EXCEPTION("exception");

    private final String value;

    private LogEventType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
