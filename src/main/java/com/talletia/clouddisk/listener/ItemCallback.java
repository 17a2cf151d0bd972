package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.util.ImageException;

/**
 * Delivers the error of a failed file operation.
 */
public interface ItemCallback {
    void onOperationError(ImageException imageException);
}
