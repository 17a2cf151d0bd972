package com.talletia.clouddisk.util;

/**
 * Called on the main thread only after a bitmap was obtained. The bitmap itself is not passed.
 */
public interface ImageLoadListener 
{
    /**
     * Called when an image has been obtained and loaded.
     */
    public abstract void onImageLoaded();
}
