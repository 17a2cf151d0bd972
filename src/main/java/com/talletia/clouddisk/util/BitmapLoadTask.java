/*
 * Loads one thumbnail for a pending ImageLoader request, first from the memory cache or local
 * thumbnail file, then from the server. Back on the UI thread it frees a task slot and removes the
 * request. It saves any bitmap found on a new thread, tells the listener, and lets ImageLoader
 * start another waiting request.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public final class BitmapLoadTask extends AsyncTask
{
    private ImageKey key; //Identifier
    String path;
    
    
    public BitmapLoadTask(ImageKey list) 
    {
        super();        
        key = list;   
        // The request has to be in pendingRequests when the task is built; display puts it there
        // before startTask.
        path = ((ImageRequest)ImageLoader.pendingRequests.get(key)).url;
    }  

    private Bitmap loadBitmap() 
    { 
        /** Loaded bitmap **/
        Bitmap bitmap = null; 
        try {
            // The path is flattened, so "/a/b.jpg" becomes "_a_b.jpg". ImageLoader flattens it
            // again, which changes nothing.
            bitmap = ImageLoader.loadBitmap(path.replaceAll("/", "_"));
            if(bitmap == null) 
            { 
                bitmap = ImageLoader.fetcher.fetchBitmap(path);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return bitmap;  
    }

    /** Saves the bitmap as the local thumbnail of the given path **/
    static void saveThumbnail(Bitmap bitmap, String path)
    {
        CloudDiskUtils.saveBitmap(bitmap
                , CloudDiskUtils.getThumbDirPath().toString()
                , CloudDiskUtils.getThumbImagePath(path.replace('/', '_')));
    }
    
    @Override
    protected Object doInBackground(Object... params) 
    {
        return loadBitmap();
    }

    protected void onPostExecute(Object result) 
    {
        Bitmap bitmap = (Bitmap)result;
        
        super.onPostExecute(bitmap);
        
        /** Get listener as soon as possible **/      
        ImageLoader.decrementTaskCount();
        ImageRequest request = (ImageRequest)ImageLoader.pendingRequests.get(key);
        // The request is removed before startNextTask runs, so this key is not picked again.
        ImageLoader.pendingRequests.remove(key);
        
        /** Check for validity and listener **/
        if(request != null && request.listener != null) 
        {
            if(bitmap != null)
            {
                // Each bitmap found, local or remote, is written back to its thumbnail file on its
                // own thread so the UI thread is not held. The listener is told only when a bitmap
                // exists.
                new Thread(new SaveBitmapRunnable( this, bitmap )).start();
                request.listener.onImageLoaded();
            }
        } 
        
        ImageLoader.startNextTask();
    }
}
