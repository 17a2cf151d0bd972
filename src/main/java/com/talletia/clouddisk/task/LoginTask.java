/*
 * Checks an account token with AuthAccountManager.verifyZteToken off the UI thread and passes the
 * Boolean result to LoginActivity.chooseAccount on the UI thread.
 */
package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.talletia.clouddisk.service.task.AuthAccountManager;
import com.talletia.clouddisk.view.activity.LoginActivity;

public final class LoginTask extends AsyncTask<Object, Object, Object>
{
    private String account;
    
    private LoginActivity activity;
    
    public LoginTask(String account, LoginActivity activity)
    {
        this.account = account;
        this.activity = activity;
    }
    
    protected Object doInBackground(Object... params)
    {
        AuthAccountManager authAccountManager = new AuthAccountManager();
        return authAccountManager.verifyZteToken(account);
    }
    
    protected void onPostExecute(Object result)
    {
        // The result is unboxed with no null check, so verifyZteToken has to return a non-null
        // Boolean.
        Boolean success = (Boolean)result;
        activity.chooseAccount(success.booleanValue());
    }
}
