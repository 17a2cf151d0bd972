/*
 * Keeps decoded thumbnails of local image files in memory, keyed by path, and is filled by an
 * ImageLoaderThread. init has to run first: it starts the thread and builds the Handler that
 * sendLoadRequest posts path messages to. The thread decodes each file, appends a CacheEntry to
 * entries and signals the Handler passed to init. getCachedBitmap then finds the entry.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Global bitmap cache to cache the most recently displayed thumbImages in image files.
 */
public final class BitmapCache
{
    /**
     * Read once at class load; ImageLoaderThread uses it for its thumbnail size limit.
     */
    static final float density = ZteCloudDiskApplication.getInstance().getResources().getDisplayMetrics().density;    
    
    /** Global cache entries **/
    static List entries = new ArrayList();
    
    /** Lock **/
    static Object lock = new Object();
    
    /** Loader thread handler **/
    private static Handler handler;
    
    public static void init(Handler h)
    { 
        /** Start thread **/
        ImageLoaderThread loader = new ImageLoaderThread("refreashLocalFileThread",h);
        loader.start();
        // getLooper is called only after start, because a HandlerThread has a looper only once it
        // runs. The thread itself handles each message as the Handler's callback.
        handler = new Handler(loader.getLooper(),loader);
    }
    
    public static void sendLoadRequest(String path)
    {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        
        handler.sendMessage(msg);
    }
    
    public static Bitmap getCachedBitmap( String path ) 
    {

        synchronized( lock )
        {
            // Linear search, oldest entry first; the first path match wins, and null means the
            // path is not decoded yet.
            Iterator iter = entries.iterator();
            while( iter.hasNext() )
            {
                CacheEntry entry = (CacheEntry)iter.next();
                if(entry.path.equals(path))
                {
                    return entry.bitmap; 
                }
            }
        
            return null;
        }
    }
}
