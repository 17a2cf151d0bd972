package com.talletia.clouddisk.util;

import android.graphics.Bitmap;

/**
 * LRU cache that evicts elements based on size.
 */
final class SizeLruCache extends android.support.v4.util.LruCache
{
    /** Parent object **/
    final ImageCache owner;

    SizeLruCache(ImageCache owner, int maxSize) 
    {
        super(maxSize);
        this.owner = owner;
    }
    
    /** Size of an entry in kilobytes, at least 1 **/
    @Override
    protected int sizeOf(Object key, Object object) 
    { 
        Bitmap bitmap = (Bitmap)object;
        int scale = ImageCache.getBitmapSize(bitmap) / 1024;
        // Sizes are rounded down to whole kilobytes with a floor of 1, so a 700-byte bitmap still
        // counts as 1.
        return (scale == 0) ? 1 : scale;
    }
}
