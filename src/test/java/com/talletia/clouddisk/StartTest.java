/*
 * Robolectric tests that drive the app's start, sign-in, left menu, exit and upload-folder picker
 * through AppHost, then check the stub account server, the PCS stub, the account database and the
 * views. servers() starts the stubs once for the whole class, and process() gives each test a new
 * AppHost process before it runs. startedBefore() writes the preferences and, optionally, the
 * account row that an earlier start would have left, so a test can begin past the guide. screens()
 * turns the activities AppHost recorded into their classes, so the order of screens can be
 * compared against a list.
 */
package com.talletia.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.a.OAuthLogin;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.CloudConfig;
import com.talletia.clouddisk.db.AccountDao;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.ChooseLocalFileUploadActivity;
import com.talletia.clouddisk.view.activity.LoginActivity;
import com.talletia.clouddisk.view.activity.MainActivity;
import com.talletia.clouddisk.view.activity.SelectedUpLoadPathActivity;
import com.talletia.clouddisk.view.activity.WelcomeActivity;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.stubs.AccountApp;
import com.talletia.stubs.AccountServer;
import com.talletia.stubs.PcsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Start and sign-in (J1), the left menu (J21), exit (J26). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit runs this once for the class, before any test and before the first process() call, so
     * every test shares the same stub servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    /**
     * JUnit runs this before every test, so each test starts through AppHost.newProcess rather
     * than from the screens and data of the test before it.
     */
    @Before
    public void process() throws Exception {
        AppHost.newProcess();
    }

    /** What an earlier start left: the user signed in at the account app, disclaimer and guide done. */
    private static void startedBefore(String cloudToken) {
        // The account app sign-in is needed for every earlier start; the two preference calls then
        // skip the disclaimer and the guide on the next launch.
        AccountApp.signIn(AppHost.app);
        AppPreferences.setShowDisclaimer(false);
        AppPreferences.resetLaunchProperty();
        // With null no account row is written, so the app has no stored cloud token;
        // expiredTokenIsRefreshedThroughOAuth relies on this so the token must come from the
        // account server's binding.
        if (cloudToken != null) {
            // The row ties the account app's uid and token to the cloud access token, which is the
            // pairing a first start stores.
            CloudConfig account = new CloudConfig();
            account.userId = AccountApp.UID;
            account.zteToken = AccountApp.TOKEN;
            account.accessToken = cloudToken;
            AccountDao.getInstance().insertAccount(account);
        }
    }

    private static List<Class> screens() {
        // Keeps the order of AppHost.started, so a list comparison also checks the order in which
        // screens were opened.
        List<Class> screens = new ArrayList<Class>();
        for (android.app.Activity a : AppHost.started)
            screens.add(a.getClass());
        return screens;
    }

    @Test
    public void firstStartGoesThroughTheGuideToTheListing() {
        AppHost.firstStart();
        // A first start must bind the OAuth token to the account app's token at the server and
        // also store it in the account row.
        assertEquals(OAuthLogin.ACCESS_TOKEN, AccountServer.boundToken(AccountApp.TOKEN));
        assertEquals(OAuthLogin.ACCESS_TOKEN, AccountDao.getInstance().queryAccount().accessToken);
        // Every log message is checked, so one leak anywhere during the start fails the test and
        // names the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains(AccountApp.TOKEN)); // the account app's token stays out of the log
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() {
        startedBefore(OAuthLogin.ACCESS_TOKEN);
        AppHost.launch();
        CloudDiskSlidingActivity main = AppHost.follow(CloudDiskSlidingActivity.class);
        // No guide or disclaimer screen is expected, because startedBefore cleared both before the
        // launch.
        assertEquals(Arrays.asList(MainActivity.class, WelcomeActivity.class, LoginActivity.class,
                CloudDiskSlidingActivity.class), screens());
        AppHost.await("the listing", () -> AppHost.names(main).contains("My Albums"));
    }

    @Test
    public void tooOldAccountAppBringsTheInstallPrompt() {
        // A package record with versionCode 21 stands for an account app that the test treats as
        // too old, so the launch offers an install instead of signing in.
        PackageInfo old = new PackageInfo();
        old.packageName = AccountApp.PACKAGE;
        old.versionCode = 21;
        shadowOf(AppHost.app.getPackageManager()).installPackage(old);
        AppHost.launch();
        // The prompt's positive button leads to an install intent, which must carry the APK MIME
        // type and point at a file that is not empty.
        AppHost.click(R.id.positive_btn);
        Intent install = shadowOf(AppHost.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void expiredTokenIsRefreshedThroughOAuth() {
        // The account server hands out "expired-token", which the PCS stub first accepts and then
        // marks expired, so the first listing fails and the app must refresh the token.
        AccountServer.bind(AccountApp.TOKEN, "expired-token");
        PcsServer.acceptToken("expired-token");
        PcsServer.expireToken("expired-token");
        startedBefore(null);
        AppHost.launch();
        AppHost.follow("the listing after the refresh", () -> AppHost.current instanceof CloudDiskSlidingActivity
                && AppHost.names(AppHost.current).contains("My Albums"));
        // OR-ed over every started activity, so the test passes if any LoginActivity was opened
        // with isRefreshToken true.
        boolean refreshed = false;
        for (android.app.Activity a : AppHost.started)
            refreshed |= a instanceof LoginActivity && a.getIntent().getBooleanExtra("isRefreshToken", false);
        assertTrue(refreshed);
        // The new binding is awaited separately, because the listing can appear before the
        // refreshed token reaches the account server.
        AppHost.await("the new token bound", () -> OAuthLogin.ACCESS_TOKEN.equals(AccountServer.boundToken(AccountApp.TOKEN)));
        assertEquals(OAuthLogin.ACCESS_TOKEN, AccountDao.getInstance().queryAccount().accessToken);
    }

    @Test
    public void leftMenuShowsTheAccountNameAvatarAndQuota() {
        CloudDiskSlidingActivity main = AppHost.firstStart();
        // The quota text is awaited until it holds "/", so the assertions below never read it
        // half-filled.
        AppHost.await("the quota", () -> AppHost.text(main.findViewById(R.id.size_info)).contains("/"));
        assertEquals(AccountApp.NAME, AppHost.text(main.findViewById(R.id.user_name)));
        // 10L << 30 is 10,737,418,240 bytes, so the text must end with "/" and the formatted total
        // quota.
        assertTrue(AppHost.text(main.findViewById(R.id.size_info)).endsWith("/" + CloudDiskUtils.formatSize(10L << 30)));
        ImageView avatar = (ImageView) main.findViewById(R.id.user_icon);
        // The avatar's top-left pixel must equal the fixed colour the stub account uses for its
        // picture.
        assertEquals(0xff3a7bd5, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void exitFromTheLeftMenuEndsTheApp() {
        CloudDiskSlidingActivity main = AppHost.firstStart();
        // Exit asks for confirmation first; after the positive button the main screen is finishing
        // and exactly one service connection has been unbound.
        main.findViewById(R.id.exit).performClick();
        AppHost.click(R.id.positive_btn);
        assertTrue(main.isFinishing());
        assertEquals(1, shadowOf(AppHost.app).getUnboundServiceConnections().size());
    }

    @Test
    public void removedAccountEndsTheApp() {
        CloudDiskSlidingActivity main = AppHost.firstStart();
        // Removing the account in the account app must end the app and clear the stored user id.
        AccountApp.removeAccount(AppHost.app);
        AppHost.await("the app to end", main::isFinishing);
        assertEquals(null, AccountDao.getInstance().queryAccount().userId);
    }

    @Test
    public void uploadFolderPickerOpenedAgainWhileAFolderIsMade() {
        CloudDiskSlidingActivity main = AppHost.firstStart();
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Activity upload = AppHost.follow(ChooseLocalFileUploadActivity.class);
        upload.findViewById(R.id.upload_to_path_layout).performClick();
        Activity first = AppHost.follow(SelectedUpLoadPathActivity.class);
        // A new folder "s16" is asked for, and the picker is closed with back before that folder
        // exists.
        first.findViewById(R.id.new_dir).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("s16");
        AppHost.click(R.id.positive_btn);
        first.findViewById(R.id.back).performClick();
        // The picker opened again must not be moved into the new folder; it stays at the root,
        // named by the app_root string.
        upload.findViewById(R.id.upload_to_path_layout).performClick();
        Activity again = AppHost.follow(SelectedUpLoadPathActivity.class);
        // the closed picker, which the host keeps, goes into the folder once it is made
        AppHost.await("the new folder", () -> AppHost.text(first.findViewById(R.id.cloud_path)).endsWith("s16"));
        assertEquals(AppHost.app.getString(R.string.app_root), AppHost.text(again.findViewById(R.id.cloud_path)));
    }

    @Test
    public void uploadFolderPickerShowsAFailedListing() {
        AppHost.firstStart();
        // The picker is pointed at a folder the test never creates, so its listing fails.
        Activity picker = AppHost.start(new Intent(AppHost.app, SelectedUpLoadPathActivity.class).putExtra("CURRENT_DIR", "/apps/zte/gone"));
        AppHost.await("the listing to end", () -> picker.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Once the loading view is gone, the empty-folders view must be visible and show the
        // listing error text.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_folders).getVisibility());
        assertEquals(AppHost.app.getString(R.string.get_cloud_dir_error), AppHost.text(picker.findViewById(R.id.empty_folders)));
    }
}
