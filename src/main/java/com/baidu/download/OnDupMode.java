package com.baidu.download;

/** What the store does when the target exists: replace it, or keep both. */
public enum OnDupMode {
    overWrite("overwrite"), rename("newcopy");

    /**
     * The store sees this value, not the enum name.
     */
    final String value;

    OnDupMode(String value) {
        this.value = value;
    }
}
