package com.talletia.clouddisk.callback;

import com.talletia.clouddisk.util.ImageException;

/**
 * Reports an async result with the path it is for, or the error of the call.
 */
public interface DataCallback {
    void onError(ImageException imageException);

    void onLoaded(Object data, String path);
}
