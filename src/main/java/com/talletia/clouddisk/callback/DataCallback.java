package com.talletia.clouddisk.callback;

import com.talletia.clouddisk.util.CloudException;

/**
 * Reports an async result with the path it is for, or the error of the call.
 */
public interface DataCallback {
    void onError(CloudException exception);

    void onLoaded(Object data, String path);
}
