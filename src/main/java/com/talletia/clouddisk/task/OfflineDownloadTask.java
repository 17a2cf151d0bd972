/*
 * Sends an offline download of a URL into a save folder to the cloud client in the background. The
 * outcome is reported with a long toast built on the application context.
 */
package com.talletia.clouddisk.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.baidu.download.OfflineTaskResult;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class OfflineDownloadTask extends AsyncTask<Object, Object, Object>
{
    private String url;
    private String savePath;
    
    public OfflineDownloadTask(String url, String savePath)
    {
        this.url = url;
        this.savePath = savePath;
    }
    
    @Override
    protected Object doInBackground(Object... params)
    {
        // A slash is appended to savePath before sending, so "/docs" goes out as "/docs/".
        return ZteCloudDiskApplication.getInstance().cloudClient.addOfflineTask(url, savePath + "/");
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        OfflineTaskResult offlineTask = (OfflineTaskResult)result;
        // There are three outcomes. errorCode 0 shows start_offline_download. A status whose
        // message equals "param error" shows input_right_url. Anything else shows the server's
        // message, or download_fail when there is no result or no status.
        if(null != offlineTask && null != offlineTask.status && 0 == offlineTask.status.errorCode) {
            Toast.makeText(ZteCloudDiskApplication.getInstance(), 
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.start_offline_download), Toast.LENGTH_LONG).show();
        }else if(null != offlineTask && null != offlineTask.status && null != offlineTask.status.message 
            && offlineTask.status.message.equals("param error")){
            Toast.makeText(ZteCloudDiskApplication.getInstance(),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.input_right_url), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(ZteCloudDiskApplication.getInstance(), null == offlineTask || null == offlineTask.status
                ? ZteCloudDiskApplication.getInstance().getResources().getString(R.string.download_fail) : offlineTask.status.message, Toast.LENGTH_LONG).show();
        }
    }
}
