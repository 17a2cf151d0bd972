package com.talletia.feedback.core.config;

/**
 * Report kinds; the value strings are written as the payload "type" field.
 */
public enum ReportType {
    /**
     * The value string becomes the payload type field; renaming the constant alone leaves payloads
     * unchanged.
     */
    FEEDBACK("feedback");

    private final String value;

    private ReportType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
