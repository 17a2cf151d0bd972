package com.talletia.clouddisk.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Creates a memory cache to cache images for the application if it does not exist, otherwise, it
 * will get the existing instance.
 */
public final class ImageCache
{
    /** Lock **/
    private final Object lock = new Object();
    
    /** Default format **/
    static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;
    
    /** Cache configuration **/
    private ImageConfig config;
    
    /** Memory cache **/
    private android.support.v4.util.LruCache memCache;

    /**
     * Instances come only from getInstance. memCache exists only when enableMemoryCache is set, so
     * get and put must handle it being null.
     */
    private ImageCache(ImageConfig config)
    {
        this.config = config;
        
        if (config.enableMemoryCache)  
        {
            // memoryCacheSize is in kilobytes, the same unit SizeLruCache.sizeOf returns. The
            // default of 2048 holds about 2 MB of bitmap data.
            memCache = new SizeLruCache(this, config.memoryCacheSize);
        }

        if (!config.logEnabled) 
        {
        }
    }

    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap)
    {
        // getByteCount exists from API 12 on. Older releases compute the same figure as row bytes
        // times height, e.g. 42x42 ARGB_8888 gives 168 * 42 = 7056 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            return bitmap.getByteCount();
        }
        else
        {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }    
    
    /**
     * ImageLoader calls this once, from its static initializer.
     */
    public static ImageCache getInstance(ImageConfig config)
    {
        /** Search for the retained cache **/
        RetainFragment fragment = new RetainFragment();
        ImageCache result = (ImageCache)fragment.getRetained();

        /** Create a new instance if one has not been created yet. If one has been create already
         * then there is no need to create a new fragment. **/
        if (result == null)
        {
            result = new ImageCache(config);
            fragment.setRetained(result);
        }

        return result;
    }
    
    /**
     * Gets the image for the computed key from the memory cache.
     *
     * @param key
     *          The key for the image.
     * @return The bitmap or null if it does not exist.
     */
    public Bitmap get(String key)
    {
        if (memCache != null)
        {
            Bitmap memBitmap = (Bitmap)memCache.get(key);
            if (memBitmap != null)
            {
                return memBitmap;
            }
        }

        return  null;
    }
    
    /**
     * Stores an image for the computed key. It will store the image in the memory cache. 
     * The key must be used for the get method.
     *
     * @param key
     *            The key for the image.
     * @param bitmap
     *             The bitmap to be stored.
     */
    public void put(String key, Bitmap bitmap)
    {
        // Nulls are ignored silently, because LruCache.put throws on a null key or value.
        if (key == null || bitmap == null)
        {
            return;
        }
        
        if (memCache != null)
        {
            memCache.put(key, bitmap); 
        }    

        synchronized(lock)
        {

        }
    }
}
