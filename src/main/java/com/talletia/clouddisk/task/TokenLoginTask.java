package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.talletia.clouddisk.service.task.AuthAccountManager;
import com.talletia.clouddisk.view.activity.LoginActivity;

/**
 * Fetches the cloud token bound to the account from the account server and hands it, or null, to
 * the login screen.
 */
public final class TokenLoginTask extends AsyncTask<Object, Object, String>
{
    private String zteToken;
    private LoginActivity activity;

    public TokenLoginTask(String zteToken, LoginActivity activity)
    {
        this.zteToken = zteToken;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params)
    {
        return new AuthAccountManager().getBaiduAccountInfo(zteToken);
    }

    @Override
    protected void onPostExecute(String token)
    {
        // Runs on the UI thread; handleToken must accept null, which doInBackground may pass on.
        activity.handleToken(token);
    }
}
