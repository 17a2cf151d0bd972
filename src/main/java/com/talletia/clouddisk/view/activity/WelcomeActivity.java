/*
 * Splash screen that shows the splash layout and posts WelcomeStartRunnable to run after one
 * second. startAccountLogin needs the application's remoteService: with it, an AccountLoginHelper
 * tries an automatic login; without it, an error toast is shown and the app exits.
 * onActivityResult handles the account screen's answer, going on to manual login on success and
 * exiting otherwise. The back key also exits the app.
 */
package com.talletia.clouddisk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.AccountLoginHelper;
import com.talletia.clouddisk.util.CloudDiskUtils;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends Activity {

    /**
     * Created in startAccountLogin and used again in onActivityResult for the manual login.
     */
    AccountLoginHelper accountService;

    void startAccountLogin() {
        if (ZteCloudDiskApplication.getInstance().remoteService != null) {
            accountService = new AccountLoginHelper(this);
            accountService.autoLogin();
        } else {
            CloudDiskUtils.showToastAndExit(getResources().getString(R.string.unknow_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result quits the app.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Success is the Integer 0 in the add_account_result extra; any other value, or a
            // different type such as the string "0", counts as failure.
            boolean result = data.getExtras().get("add_account_result").equals(0);

            if (result) { // 登录成功
                accountService.manualLogin();
            } else {
                finish();
                ZteCloudDiskApplication.getInstance().exitApp();
            }
        } else {
            finish();
            ZteCloudDiskApplication.getInstance().exitApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The Handler is created here on the main thread, so the runnable runs on it after the
        // 1000 ms delay.
        new Handler().postDelayed(new WelcomeStartRunnable(this), 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back exits the whole app, and then the default key handling still runs.
            ZteCloudDiskApplication.getInstance().exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
