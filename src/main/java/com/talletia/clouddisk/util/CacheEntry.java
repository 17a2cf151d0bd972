/*
 * One item of BitmapCache.entries: a file path with its decoded bitmap.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;

final class CacheEntry {
    public Bitmap bitmap;   
    public String path;
}
