package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.util.ImageException;

/**
 * Delivers a per-item result.
 */
public interface ItemCallback {
    void onItem(ImageException imageException);
}
