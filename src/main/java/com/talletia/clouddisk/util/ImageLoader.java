/*
 * Loads list thumbnails asynchronously through BitmapLoadTasks and starts a new task only while
 * fewer than three are counted as running. display records an ImageRequest under an ImageKey in
 * pendingRequests and tries to start a task. If no slot is free, the request waits until a
 * finishing task calls startNextTask. Each task resolves its path through loadBitmap (memory
 * cache, then local thumbnail file) before fetching from the server.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用单例图片加载器，可展示异步加载的图片
 */
public final class ImageLoader {

    /** Cache **/
    private static ImageCache cache;
    
    /** 并发任务限制**/
    private static int taskCount = 0;
    
    /** 并发锁 **/
    static CacheLock lock;
    
    /** 图片处理器 **/
    static BitmapFetcher fetcher;
    
    /** 加载任务队列 **/
    static ConcurrentHashMap pendingRequests;
    
    static
    {
    	lock = new CacheLock();
    	fetcher = new BitmapFetcher();
    	pendingRequests = new ConcurrentHashMap();
    	ImageConfig config = new ImageConfig();
    	// ImageConfig defaults give a 2048 limit that SizeLruCache counts in kilobytes, about 2 MB
    	// of bitmaps. The cache is built once here and shared by every loadBitmap call.
    	cache = ImageCache.getInstance(config);
    }
    
    /**
     * 本地图片加载器
     * 检查缓存，如果不存在则加载
     */
    public static Bitmap loadBitmap(String path) 
    {
        if(path == null)
        { return null; }
        
        Bitmap bitmap = null;
        String replacePath = path.replace('/', '_');  //Flatten the path into a cache key
        
        /** Try cache first **/
        bitmap = cache.get(replacePath); 
        // A recycled bitmap is treated as absent and reloaded from disk.
        if(bitmap != null && !bitmap.isRecycled()) 
        {
            return bitmap; //was in cache
        }
                
        String imgPath = CloudDiskUtils.getThumbImagePath(replacePath);
        File imgFile = new File(imgPath);
        // With no thumbnail file, bitmap stays null; BitmapLoadTask takes that as the cue to fetch
        // from the server.
        if(imgFile.exists())
        {
            /**  Now decode the image from the file into a bitmap. **/
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
        
        /** Save in cache and then return it **/
        if(bitmap != null) 
        {
            if (cache != null) cache.put(replacePath, bitmap); 
        }

        return bitmap;
    }  
    
    /**
     * Called as each task finishes; the count is clamped so it never goes below zero.
     */
    synchronized static void decrementTaskCount() 
    {
        taskCount--;

        //Sanity check
        if(taskCount < 0) 
        { taskCount = 0; }
    }

    public static void display(int position, View view, String url, ImageLoadListener listener)
    {    	
    	if(url != null) 
        {      
            ImageKey key = new ImageKey(position, view);
            ImageRequest request = new ImageRequest(key, url, listener);
            // A later display for the same position and view replaces this entry, so only the
            // newest url for a slot stays pending.
            pendingRequests.put(key, request);
            
            startTask(key);
        }
    }
    
    private static void startTask( ImageKey key ) 
    {
        // With three tasks counted, the request just stays in pendingRequests until a slot frees.
        if( getTaskCount() < 3 ) 
        {
            incrementTaskCount();
            new BitmapLoadTask( key ).execute( new String[0] );
        }
    }    

    /** Starts a task for one of the requests still waiting **/
    static void startNextTask()
    {
        // ConcurrentHashMap keeps no insertion order, so the request started next is any waiting
        // one, not the oldest.
        Enumeration keys = pendingRequests.keys();
        if(keys.hasMoreElements())
        {
            startTask((ImageKey)keys.nextElement());
        }
    }

    private synchronized static void incrementTaskCount() 
    {
        taskCount++;
    }   
    
    private synchronized static int getTaskCount() 
    {
        return taskCount;
    }
}
