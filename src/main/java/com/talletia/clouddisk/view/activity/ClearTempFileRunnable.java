/*
 * Runnable that deletes the whole cache directory tree, then posts message code 0 to the settings
 * activity's handler. SettingsMessageHandler answers that code with the clear-finished toast.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Message;

import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;

/**
 * 清除临时文件
 * 
 */
final class ClearTempFileRunnable implements Runnable
{
    final SettingsActivity activity;
    
    ClearTempFileRunnable(SettingsActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        File folder = new File(CloudDiskUtils.getCacheDirPath().toString());
        CloudDiskUtils.deleteRecursive(folder);
        // Message.obtain takes a pooled message that already targets the handler and has what set
        // to 0.
        Message msg = Message.obtain(activity.handler, 0);
        activity.handler.sendMessage(msg);
    }
}
