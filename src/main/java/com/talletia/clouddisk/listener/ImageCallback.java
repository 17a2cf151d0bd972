/*
 * Abstract hooks for loading a bitmap: start, loaded bitmap, or failure.
 */
package com.talletia.clouddisk.listener;

import android.graphics.Bitmap;

public abstract class ImageCallback {
    public abstract void onFailed();

    public abstract void onLoaded(Bitmap bitmap);

    public abstract void onStart();
}
