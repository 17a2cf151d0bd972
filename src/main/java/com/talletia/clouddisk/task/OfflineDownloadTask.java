package com.talletia.clouddisk.task;

import android.os.AsyncTask;
import android.widget.Toast;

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
        return ZteCloudDiskApplication.getInstance().cloudClient.b(url, savePath + "/");
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        com.baidu.b.h offlineTask = (com.baidu.b.h)result;
        if(null != offlineTask && null != offlineTask.a && 0 == offlineTask.a.a) {
            Toast.makeText(ZteCloudDiskApplication.getInstance(), 
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.start_offline_download), Toast.LENGTH_LONG).show();
        }else if(null != offlineTask && null != offlineTask.a && null != offlineTask.a.b 
            && offlineTask.a.b.equals("param error")){
            Toast.makeText(ZteCloudDiskApplication.getInstance(),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.input_right_url), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(ZteCloudDiskApplication.getInstance(), offlineTask.a.b, Toast.LENGTH_LONG).show();
        }
    }
}
