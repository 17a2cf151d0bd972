/*
 * Acts as the entry splash screen. It starts account verification before the splash layout is
 * shown, then passes its own launch intent to ShareIntentHandler. Back exits the whole app through
 * the application object, and the default key handling still runs.
 */
package com.talletia.clouddisk.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.AccountVerifier;
import com.talletia.clouddisk.service.task.ShareIntentHandler;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verification starts before setContentView, so it is already under way while the splash
        // is shown.
        new AccountVerifier().startVerification();

        setContentView(R.layout.splash);
        new ShareIntentHandler(this, getIntent()).handleIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZteCloudDiskApplication.getInstance().exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
