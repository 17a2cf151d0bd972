package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.util.CloudException;

/**
 * Delivers the error of a failed file operation.
 */
public interface ItemCallback {
    void onOperationError(CloudException exception);
}
