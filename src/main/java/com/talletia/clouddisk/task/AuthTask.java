package com.talletia.clouddisk.task;

import android.os.AsyncTask;

import com.baidu.a.OAuthLogin;

import java.io.IOException;

/**
 * Signs in to the cloud through the OAuth SDK and tells the listener, on the UI thread, the token
 * or the error.
 */
public final class AuthTask extends AsyncTask<Object, Object, Object>
{
    private String account;
    private com.baidu.a.c listener;

    public AuthTask(String account, com.baidu.a.c listener)
    {
        this.account = account;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        try {
            return OAuthLogin.login(account);
        } catch (IOException e) {
            // An IO failure becomes its message string, which onPostExecute tells apart from a
            // token by type.
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Anything else, a null message included, goes to the String overload.
        if (result instanceof com.baidu.a.b) {
            listener.a((com.baidu.a.b)result);
        } else {
            listener.a((String)result);
        }
    }
}
