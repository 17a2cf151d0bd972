package com.talletia.clouddisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.a.OAuthLogin;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.view.activity.MainActivity;
import com.talletia.clouddisk.view.activity.UserGuidlineActivity;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.stubs.AccountApp;
import com.talletia.stubs.AccountServer;
import com.talletia.stubs.Collector;
import com.talletia.stubs.PcsServer;
import com.talletia.stubs.UpdateServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run under Robolectric, done as the phone would: the stub servers on
 * loopback with the app's host settings pointed at them, the account app stand-in installed and
 * bound, the manifest's permissions granted, and each activity the app starts started in turn.
 * Call startServers() in @BeforeClass (before any app class loads) and newProcess() in @Before.
 */
public final class AppHost {
    public static Application app;
    /** The activity on top: the last one started that is not finishing. */
    public static Activity current;
    /** The activities started so far, in turn. */
    public static final List<Activity> started = new ArrayList<Activity>();
    /** Each started activity's controller, to take it on through its life (made again, destroyed). */
    public static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** The phone's storage card, under the storages' mount folder. */
    public static File card;

    /** Starts the stub servers once per JVM and points the app's host settings at them. */
    public static void startServers() throws Exception {
        // App classes read these properties, so they must be set before any of them loads.
        System.setProperty("pcs.host", PcsServer.start());
        System.setProperty("account.host", AccountServer.start());
        System.setProperty("collector.host", Collector.start());
        System.setProperty("update.host", UpdateServer.start());
        // The stubs refuse requests that carry other tokens, so each one is told the token its
        // client will send.
        PcsServer.acceptToken(OAuthLogin.ACCESS_TOKEN);
        AccountServer.acceptToken(AccountApp.TOKEN);
        // the cloud keeps a folder for each app the user authorised: /apps/zte
        HttpURLConnection mkdir = (HttpURLConnection) new URL(System.getProperty("pcs.host")
                + "/rest/2.0/pcs/file?method=mkdir&path=/apps/zte&access_token=" + OAuthLogin.ACCESS_TOKEN).openConnection();
        mkdir.setRequestMethod("POST");
        // HttpURLConnection sends nothing until its response is read. Without this call the
        // /apps/zte folder is never made.
        mkdir.getResponseCode();
    }

    /**
     * A new process for this test: drops what an earlier test's process left in the app's statics,
     * mounts the storage card, grants the permissions, installs the account app (version 22) and answers the bind to its
     * service that the application made when it was created.
     */
    public static Application newProcess() throws Exception {
        // The lists are cleared first, so a test failing later in this setup does not see the
        // earlier test's activities.
        app = RuntimeEnvironment.getApplication();
        started.clear();
        controllers.clear();
        current = null;
        set("com.talletia.clouddisk.application.ZteCloudDiskApplication", "instance", app);
        set("com.talletia.clouddisk.data.AppPreferences", "prefs", app.getSharedPreferences("PREFERENCES_NAME", 0));
        card = new File(app.getCacheDir(), "mnt/sdcard");
        // The card folder must exist before it is mounted as external storage.
        card.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        // the download folder, which the application's onCreate put into the earlier process's preferences
        com.talletia.clouddisk.util.CloudDiskUtils.ensureDirectory(com.talletia.clouddisk.util.CloudDiskUtils.getStorageRoot() + "/ZCloudDisk");
        set("com.talletia.clouddisk.db.DatabaseHelper", "instance", null);
        set("com.talletia.clouddisk.db.AccountDao", "instance", null);
        set("com.talletia.clouddisk.db.FileListDao", "instance", null);
        set("com.talletia.statistics.StatisticsConfig", "initialized", false);
        set("com.talletia.clouddisk.service.task.EngineNotification", "systemNotifier", app.getSystemService(Context.NOTIFICATION_SERVICE));
        // an earlier process's transfers: its task manager (and task database), its lists, its notifiers
        if (get("com.baidu.download.TaskManager", "instance") != null)
            new com.baidu.download.BaiduPCSClient(app, null).destroyBaiduPCSFileClient();
        ((com.talletia.clouddisk.application.ZteCloudDiskApplication) app).resetState();
        for (String notifier : new String[] {"TransferNotification", "UploadNotifier"}) {
            // The notifiers' constructors are private, so they are opened by reflection. Each
            // process gets fresh instances.
            java.lang.reflect.Constructor<?> make = Class.forName("com.talletia.clouddisk.service.task." + notifier).getDeclaredConstructor();
            make.setAccessible(true);
            set("com.talletia.clouddisk.service.task." + notifier, "instance", make.newInstance());
        }
        PackageManager pm = app.getPackageManager();
        // GET_PERMISSIONS is needed here. Without it requestedPermissions is null and nothing is
        // granted.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        PackageInfo authComp = new PackageInfo();
        authComp.packageName = AccountApp.PACKAGE;
        authComp.versionCode = 22;
        authComp.applicationInfo = new ApplicationInfo();
        authComp.applicationInfo.packageName = AccountApp.PACKAGE;
        authComp.applicationInfo.sourceDir = authComp.applicationInfo.publicSourceDir = new File("src/main/assets/AuthComp.apk").getAbsolutePath();
        shadowOf(pm).installPackage(authComp);
        ActivityInfo screens = new ActivityInfo();
        screens.packageName = AccountApp.PACKAGE;
        screens.name = "com.talletia.stubs.AccountAppActivity";
        // Gives the account app an activity, so intents aimed at its screens resolve.
        shadowOf(pm).addOrUpdateActivity(screens);
        Intent bind = new Intent("org.zx.AuthComp.IMyService").setPackage(AccountApp.PACKAGE);
        ComponentName service = new ComponentName(AccountApp.PACKAGE, AccountApp.class.getName());
        AccountApp binder = new AccountApp(app);
        // The application bound to this service in its onCreate, before the mapping existed.
        // Registering it now only covers later binds, so the connections already made are answered
        // by hand below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
        // Runs the pending bind posts first, so getBoundServiceConnections lists every connection
        // the app has opened.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
            connection.onServiceConnected(service, binder);
        return app;
    }

    private static void set(String className, String field, Object value) throws Exception {
        // The receiver is null because every field set this way is static.
        field(className, field).set(null, value);
    }

    private static Object get(String className, String field) throws Exception {
        return field(className, field).get(null);
    }

    private static java.lang.reflect.Field field(String className, String field) throws Exception {
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    /** Starts MainActivity as the launcher does. */
    public static MainActivity launch() {
        return (MainActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts an activity as Android would: resolved from the intent, created, started and resumed;
     * when it finishes at once and was asked for a result, the result goes back to its caller.
     */
    public static Activity start(Intent intent) {
        // An explicit component is used as it is. Otherwise the intent is resolved, and an intent
        // nothing matches throws here.
        ComponentName target = intent.getComponent() != null ? intent.getComponent()
                : app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName();
        Activity caller = null;
        // Drains every for-result start the top activity has made so far. Only one with a request
        // code of 0 or more counts, since a negative code is an ordinary start. filterEquals
        // compares action, data, type, component and categories but not extras.
        for (IntentForResult r; current != null && (r = shadowOf(current).getNextStartedActivityForResult()) != null;)
            if (r.requestCode >= 0 && r.intent.filterEquals(intent))
                caller = current;
        Activity activity;
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup();
            activity = controller.get();
            controllers.put(activity, controller);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + target, e);
        }
        started.add(activity);
        // A result goes back only when the activity already finished during setup. Later finishes
        // are not delivered.
        if (caller != null && activity.isFinishing())
            shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Recomputed from scratch: the last started activity not finishing, or null when all have
        // finished.
        current = null;
        for (Activity a : started)
            if (!a.isFinishing())
                current = a;
        return activity;
    }

    /** Starts in turn each activity the app asks for, until one of the given class is on top. */
    public static <T extends Activity> T follow(final Class<T> type) {
        // isInstance is false while current is null, so waiting goes on until some activity is on
        // top.
        follow(type.getSimpleName(), () -> type.isInstance(current));
        return type.cast(current);
    }

    /** Starts in turn each activity the app asks for, until done is true. */
    public static void follow(String what, final BooleanSupplier done) {
        await(what, () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
                start(next);
            // done is only consulted once no started activity is queued, so waiting never ends
            // with intents still pending.
            return next == null && done.getAsBoolean();
        });
    }

    /**
     * Runs the main looper (its clock 50 ms on each time) and gives background threads time until
     * done is true; after 30 s it fails, saying where the app stands and what it last showed.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                throw new AssertionError("waiting for " + what + ", stopped at "
                        + (current == null ? "no activity" : current.getClass().getSimpleName())
                        + "; last toast: " + ShadowToast.getTextOfLatestToast()
                        + (dialog != null && dialog.isShowing() ? "; dialog: " + text(dialog.findViewById(R.id.alert_content)) : ""));
            }
            // The looper's clock moves 50 ms per pass while real time moves about 10 ms, so
            // delayed posts come due faster than the 30 s wall-clock limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Real sleep, so background threads get time to run between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a button (R.id.positive_btn, negative_btn ...) of the dialog on show, as a user would. */
    public static void click(int button) {
        // Waits first, because a dialog may be shown only after the looper has run.
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The names the main screen's file list shows. */
    public static List<String> names(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.file_list);
        List<String> names = new ArrayList<String>();
        // A null convertView builds every row fresh, including rows that would be off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_text)));
        return names;
    }

    static String text(Object view) {
        // A missing view gives null rather than throwing.
        return view == null ? null : String.valueOf(((TextView) view).getText());
    }

    /**
     * The first start as a user goes through it: the disclaimer accepted, the account app's login,
     * the guide to its last page and its start button; returns the main screen once it lists the
     * default folders of /apps/zte.
     */
    public static CloudDiskSlidingActivity firstStart() {
        launch();
        click(R.id.positive_btn);
        UserGuidlineActivity guide = follow(UserGuidlineActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets the page change settle before the start button on that page is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.start_button).performClick();
        follow("the listing of /apps/zte", () -> current instanceof CloudDiskSlidingActivity
                && names(current).containsAll(Arrays.asList("My Albums", "My Notes", "My Received Files")));
        return (CloudDiskSlidingActivity) current;
    }
}
