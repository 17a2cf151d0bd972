package com.talletia.clouddisk.util;

import android.graphics.Bitmap;

/**
 * Cache configuration used by ImageCache. It usually contains the following: 
 * -Maximum cache image
 * -Maximum disk size
 * -Compression properties 
 * -Memory and Disk cache flags.
 */
public final class ImageConfig 
{
    /** Memory cache size in kilobytes **/
    public int memoryCacheSize = 2048;

    /** Maximum disk cache size **/
    public int maxDiskSize = 10*1024*1024;
    
    /** Output format for disk cache **/
    public Bitmap.CompressFormat format = ImageCache.defaultFormat;
    
    /** Output quality for disk cache **/
    public int quality = 70;
    
    /** Memory cache enabled flag **/
    public boolean enableMemoryCache = true;
    
    /** Disk cache enabled flag **/
    public boolean enableDiskCache   = true;
    
    /** Enable log **/
    public boolean logEnabled = false;
}
