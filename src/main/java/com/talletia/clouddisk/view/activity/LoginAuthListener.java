/*
 * Receives the result of the login authorization. On success it turns the token into a saved
 * account, stores the token, loads the user session, saves the whole result and enters the main
 * screen. On error it logs the message, then shows the retry text through showToastAndExit.
 */
package com.talletia.clouddisk.view.activity;

import android.util.Log;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.CloudConfig;
import com.talletia.clouddisk.util.CloudDiskUtils;

/**
 * 授权认证listener
 * 
 */
public final class LoginAuthListener implements com.baidu.a.c
{
    final LoginActivity activity;
    
    /**
     * Constructor
     */
    public LoginAuthListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void a(com.baidu.a.b tokenResult)
    {
        activity.hideLoading();
        
        String token = tokenResult.a();
        
        Log.d("LoginActivity", "oauth complete");
        
        // 创建配置
        CloudConfig config = LoginActivity.createAccount(token);
        
        // 保存配置
        LoginActivity.saveAccount(config);
        
        // 保存TOKEN
        LoginActivity.setAccessToken(token);
        
        // 获取用户信息
        LoginActivity.initSession(activity);
        
        // 保存授权结果
        LoginActivity.saveToken(activity, tokenResult);
        
        // Entering the main screen comes last, after the account, token, session and saved result
        // are all in place.
        activity.enterMainScreen();
    }
    
    @Override
    public void a(String error)
    {
        Log.d("LoginActivity", "oauth on exception message is " + error);
        activity.hideLoading();
        
        CloudDiskUtils.showToastAndExit(activity.getResources().getString(R.string.after_retry));
    }
}
