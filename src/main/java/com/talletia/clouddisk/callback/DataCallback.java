package com.talletia.clouddisk.callback;

import com.talletia.clouddisk.util.ImageException;

/**
 * Reports an async result, or a failure with a context object and a message.
 */
public interface DataCallback {
    void onResult(ImageException imageException);

    void onFailure(Object obj, String str);
}
