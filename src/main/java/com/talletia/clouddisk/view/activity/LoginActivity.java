/*
 * Runs the sign-in step of the app from the account already held in the application config.
 * onCreate needs a userId and a zteToken there; without both it shows a toast and exits. The
 * "isRefreshToken" extra picks the path. If it is true, a LoginTask fetches a fresh token.
 * Otherwise a token stored by AccountDao is used at once, and when there is none a TokenLoginTask
 * is run. This activity is handed to those tasks and to AuthTask's listener. The public methods
 * handleToken, chooseAccount, enterMainScreen and hideLoading are the points where outside code
 * can steer the flow. Every successful path ends in saveAccountAndEnter or enterMainScreen, and
 * both finish this screen.
 */
package com.talletia.clouddisk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.CloudConfig;
import com.talletia.clouddisk.db.AccountDao;
import com.talletia.clouddisk.service.task.AccountLoginHelper;
import com.talletia.clouddisk.service.task.SessionInitializer;
import com.talletia.clouddisk.service.task.ShareIntentHandler;
import com.talletia.clouddisk.service.task.UploadMode;
import com.talletia.clouddisk.task.AuthTask;
import com.talletia.clouddisk.task.LoginTask;
import com.talletia.clouddisk.task.SaveTokenTask;
import com.talletia.clouddisk.task.TokenLoginTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;

public class LoginActivity extends Activity {
    /**
     * Set from the "isRefreshToken" extra in onCreate. saveToken reads it to choose between update
     * and create, and initSession passes it on to SessionInitializer.
     */
    boolean refreshToken;
    /**
     * Copied from the config's zteToken in onCreate and again in onActivityResult. It stays null
     * when onCreate exits early.
     */
    String accountToken;
    private ImageView loadingImage;
    /**
     * Only chooseAccount(false) creates this. onActivityResult reads the chosen user from it, so
     * that method relies on the account flow having been started here first.
     */
    private AccountLoginHelper accountChooser;

    /**
     * Persists through the AccountDao singleton. Being static, it needs no activity instance.
     */
    static void saveAccount(CloudConfig account) {
        AccountDao.getInstance().updateAccount(account);
    }

    // stores the token, updating the saved one when refreshing
    static void saveToken(LoginActivity activity, com.baidu.a.b tokenInfo) {
        if (activity.refreshToken) {
            new SaveTokenTask(activity.accountToken, UploadMode.update, tokenInfo).execute();
        } else {
            new SaveTokenTask(activity.accountToken, UploadMode.create, tokenInfo).execute();
        }
    }

    /**
     * Builds the same record as the first lines of saveAccountAndEnter, pairing the given token
     * with the current config's userId. It does not save anything.
     */
    static CloudConfig createAccount(String token) {
        CloudConfig account = new CloudConfig();
        account.accessToken = token;
        account.userId = ZteCloudDiskApplication.getInstance().getConfig().userId;
        return account;
    }

    /**
     * Starts a LoginTask that holds this activity. handleToken calls back here on a null token, so
     * each null result starts another LoginTask for as long as the network is up.
     */
    private void loadAccountToken() {
        if (CloudDiskUtils.isNetworkConnected()) {
            showLoading();
            new LoginTask(accountToken, this).execute();
        } else {
            CloudDiskUtils.showToastAndExit(getResources().getString(
                    R.string.check_net_connect));
        }
    }

    /**
     * Uses the activity's refreshToken flag, whereas saveAccountAndEnter always passes false.
     */
    static void initSession(LoginActivity activity) {
        new SessionInitializer(activity.refreshToken).ensureSession();
    }

    /**
     * Runs AuthTask with a LoginAuthListener wrapping this activity. It is reached from
     * chooseAccount(true) and after a user is picked in onActivityResult.
     */
    private void fetchUserInfo() {
        // accountToken stays null when the config lacks userId or zteToken, so that case is routed
        // to the same toast-and-exit path as no network.
        if (CloudDiskUtils.isNetworkConnected() && accountToken != null) {
            showLoading();
            new AuthTask(accountToken, new LoginAuthListener(this)).execute();
        } else {
            CloudDiskUtils.showToastAndExit(getResources().getString(
                    R.string.check_net_connect));
        }

    }

    static void setAccessToken(String token) {
        ZteCloudDiskApplication.getInstance().setAccessToken(token);
    }

    /**
     * The cast requires the R.id.loading view's background to be an AnimationDrawable; any other
     * drawable throws ClassCastException here.
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
        ad.start();
    }

    /**
     * The order matters: the token is set on the application, the account is saved, and the
     * session is ensured before the next screen opens, so that screen finds them in place.
     * finish() comes last so that Back does not return to this screen.
     */
    private void saveAccountAndEnter(String token) {
        CloudConfig account = new CloudConfig();
        account.accessToken = token;
        account.userId = ZteCloudDiskApplication.getInstance().getConfig().userId;
        ZteCloudDiskApplication.getInstance().setAccessToken(token);
        AccountDao.getInstance().updateAccount(account);
        new SessionInitializer(false).ensureSession();
        Intent intent = ZteCloudDiskApplication.getInstance().getIntent();
        if (intent != null) {
            new ShareIntentHandler(this, intent).handleIntent();
            // Clearing the stored intent stops a later entry from handling the same share again.
            ZteCloudDiskApplication.getInstance().setIntent(null);
        } else {
            Intent mainActIntent = new Intent(LoginActivity.this,
                    CloudDiskSlidingActivity.class);
            // With CLEAR_TOP, if the main screen is already in the task, the activities above it
            // are removed instead of a second copy being stacked.
            mainActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActIntent);
        }
        finish();
    }

    final void hideLoading() {
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * Takes the same branch as the end of saveAccountAndEnter, but saves no account and sets no
     * CLEAR_TOP flag.
     */
    public final void enterMainScreen() {
        Intent intent = ZteCloudDiskApplication.getInstance().getIntent();
        if (intent != null) {
            new ShareIntentHandler(this, intent).handleIntent();
            ZteCloudDiskApplication.getInstance().setIntent(null);
        } else {
            startActivity(new Intent(LoginActivity.this,
                    CloudDiskSlidingActivity.class));
        }
        finish();
    }

    /**
     * A non-null token hides the spinner and enters the app. A null token retries through
     * loadAccountToken, which shows a toast and exits when offline.
     */
    public final void handleToken(String token) {
        if (token != null) {
            hideLoading();
            saveAccountAndEnter(token);
        } else
            loadAccountToken();
    }

    /**
     * true means an account already exists, so it is authorised with accountToken. false starts
     * the account login flow, whose result comes back in onActivityResult.
     */
    public final void chooseAccount(boolean userExist) {
        if (userExist)
            fetchUserInfo();
        else {
            accountChooser = new AccountLoginHelper(this);
            accountChooser.startAccountLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK goes on; every other result finishes the screen and
        // exits the app. equals(0) compares against a boxed Integer, so the extra must be an
        // Integer 0 to match.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().get("add_account_result").equals(0)) {
                CloudConfig userInfo = accountChooser.getUser();
                // deal with some exceptions
                if (userInfo != null && userInfo.userId != null
                        && userInfo.zteToken != null) {
                    new AccountLoginHelper(this);
                    AccountLoginHelper.switchUser(userInfo);
                    // The config is replaced before fetchUserInfo, so later readers of the config
                    // see the chosen user. accountToken is updated so that the AuthTask uses that
                    // user's token.
                    ZteCloudDiskApplication.getInstance().setConfig(userInfo);
                    accountToken = userInfo.zteToken;
                    fetchUserInfo();
                } else {
                    ZteCloudDiskApplication.getInstance().exitApp();
                }
            } else {
                this.finish();
                ZteCloudDiskApplication.getInstance().exitApp();
            }
        } else {
            this.finish();
            ZteCloudDiskApplication.getInstance().exitApp();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_account_info_activity);
        loadingImage = (ImageView) this.findViewById(R.id.loading);
        CloudConfig userInfo = ZteCloudDiskApplication.getInstance()
                .getConfig();
        // Both fields are needed. The return stops the rest of onCreate from running with
        // accountToken still null.
        if (userInfo.userId != null && userInfo.zteToken != null) {
            accountToken = userInfo.zteToken;
        } else {
            CloudDiskUtils.showToastAndExit(getResources().getString(
                    R.string.unknow_error));
            return;
        }
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // getBoolean yields false when the key is absent, which selects the stored-token path.
        refreshToken = extra.getBoolean("isRefreshToken");
        // if the refresh token is true, get a new token and save it
        if (refreshToken) {
            loadAccountToken();
        } else {
            // get account token from db
            String token = AccountDao.getInstance().queryAccount().accessToken;
            // With no stored access token a token login is started; a stored one skips the network and
            // enters at once.
            if (token == null) {
                if (CloudDiskUtils.isNetworkConnected()) {
                    showLoading();
                    new TokenLoginTask(ZteCloudDiskApplication.getInstance()
                            .getConfig().zteToken, this).execute();
                } else {
                    CloudDiskUtils.showToastAndExit(getResources().getString(
                            R.string.check_net_connect));
                }
            } else {
                // A stored token skips the network and enters directly, with no spinner shown.
                saveAccountAndEnter(token);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZteCloudDiskApplication.getInstance().exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
