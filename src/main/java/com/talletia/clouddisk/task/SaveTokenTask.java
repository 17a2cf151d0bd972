package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.talletia.clouddisk.service.task.AuthAccountManager;
import com.talletia.clouddisk.service.task.UploadMode;

/**
 * Stores the OAuth token with the account server under the account's token, creating or updating
 * the binding.
 */
public final class SaveTokenTask extends AsyncTask<Object, Object, Object>
{
    private String zteToken;
    private UploadMode mode;
    private com.baidu.a.b tokenInfo;

    public SaveTokenTask(String zteToken, UploadMode mode, com.baidu.a.b tokenInfo)
    {
        this.zteToken = zteToken;
        this.mode = mode;
        this.tokenInfo = tokenInfo;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Runs on the background thread; this task shows nothing and calls nothing back when done.
        return new AuthAccountManager().bindAccount(zteToken, mode, tokenInfo);
    }
}
