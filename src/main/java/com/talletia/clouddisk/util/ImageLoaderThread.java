/*
 * Decodes local image files into small bitmaps for BitmapCache on its own looper thread. Each
 * message carries a file path, and paths already in BitmapCache.entries are skipped. Others are
 * decoded at a power-of-two sample size near a 42dp square and appended to the list, with the
 * oldest entry dropped once the list holds more than 30. Each new entry is announced by empty
 * message 1 to the result handler.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Iterator;

public final class ImageLoaderThread extends HandlerThread implements Handler.Callback {
    
    private static Handler resultHandler;
    
    public ImageLoaderThread(String name, Handler resultHandle) {
        super(name);
        // resultHandler is static, so building another thread changes where every instance
        // reports.
        this.resultHandler = resultHandle;
    }

    /**
     * @return <code>true</code> if no further handling is desired
     */
    public boolean handleMessage(Message msg) {

        CacheEntry entry = new CacheEntry();    
        String path = msg.getData().getString( "path" );
        boolean isInCache = false;
        
        Iterator iter = BitmapCache.entries.iterator();
        while( iter.hasNext() )
        {
            if((( CacheEntry )iter.next()).path.equals(path))
            {
                isInCache = true;
                break;
            }
        }
        
        if(isInCache)
        {
            // Returning true marks the message handled; nothing is sent for a path already cached.
            return true;
        }
            
        /** Load **/
        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            sizeOptions.inJustDecodeBounds = true;   
            BitmapFactory.decodeFile(path, sizeOptions);
            
            //These are the actual width and height of the bitmap
            sizeOptions.inJustDecodeBounds = false; 
            // The scale doubles until the sampled pixel count fits (42 * density)^2. At density
            // 2.0 the limit is 7056. A 1000x800 image goes 800000, 200000, 50000 and 12500 pixels,
            // then 62x50 = 3100 at scale 16.
            int scale = 1;
            
            /** Halve the size until the pixel count fits a 42dp square thumbnail **/
            while (sizeOptions.outWidth / scale * (sizeOptions.outHeight / scale) > 
                BitmapCache.density * 42.0F * 42.0F * BitmapCache.density) {
                scale *= 2;
            }
            sizeOptions.inSampleSize = scale;

            sizeOptions.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, sizeOptions);
        }
        catch(OutOfMemoryError e)
        {
            System.out.print("OutOfMemoryError " + e.getMessage());
            // Running out of memory abandons this load and returns false.
            return false;
        }

        if( bitmap != null )
        {
            synchronized( BitmapCache.lock )
            {
                // The list peaks at 31 entries: once it holds 31, the oldest is removed before
                // each add.
                if( BitmapCache.entries.size() > 30 )
                {
                    BitmapCache.entries.remove( 0 );
                }
            }

            entry.path = path;
            entry.bitmap = bitmap;
            BitmapCache.entries.add( entry );
            
            resultHandler.sendEmptyMessage(1);
        }

        return true;
    }
}
