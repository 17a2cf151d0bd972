/*
 * Writes a loaded bitmap to the thumbnail file for its task's path on whichever thread runs it;
 * BitmapLoadTask runs it on a new thread.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;

final class SaveBitmapRunnable implements Runnable
{
    final BitmapLoadTask task;
    final Bitmap bitmap;

    SaveBitmapRunnable(BitmapLoadTask task, Bitmap bitmap)
    {
        this.task   = task;
        this.bitmap = bitmap;
    }

    public void run() 
    {   
        BitmapLoadTask.saveThumbnail(bitmap, task.path);
    }
}
