/*
 * Handler for the settings screen that answers message code 0 with a long toast.
 * ClearTempFileRunnable sends that code after the cache folder is cleared, and any other code is
 * ignored.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

/**
 * 定义 handler<br>
 * 实现 handleMessage 方法。
 * 
 */
final class SettingsMessageHandler extends Handler
{
    final SettingsActivity activity;
    
    SettingsMessageHandler(SettingsActivity activity)
    {
        // The no-argument Handler constructor binds to the looper of the thread that creates it,
        // so this handler must be built on a thread that has a looper.
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // 清除临时文件完成后提示
        if (message.what == 0)
        {
            Toast.makeText(ZteCloudDiskApplication.getInstance(),
                ZteCloudDiskApplication.getInstance()
                    .getString(R.string.clear_temp_file_finished), Toast.LENGTH_LONG).show();
        }
    }
}
