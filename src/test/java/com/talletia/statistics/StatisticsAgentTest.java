/*
 * Exercises StatisticsAgent and MetricReporter against the Collector. The tests cover event
 * delivery and retries while the Collector is down, what init records when permissions are denied,
 * and how a stored launch history is trimmed or restarted before it is sent. startApp grants the
 * manifest's permissions and clears StatisticsConfig.initialized. It then initializes the agent on
 * the shared application with a callback that queues each upload result in results, and the tests
 * read outcomes with a timed poll. Failed uploads are counted from App_Statistics log lines
 * starting with "Upload to".
 */
package com.talletia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.AccountVerifier;
import com.talletia.statistics.config.LogEventType;
import com.talletia.statistics.metric.MetricReporter;
import com.talletia.stubs.Collector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAgentTest {
    /**
     * A poll that times out returns null, and unboxing null for assertTrue or assertFalse throws,
     * so a missing result still fails the test.
     */
    private final LinkedBlockingQueue<Boolean> results = new LinkedBlockingQueue<Boolean>();
    private Application app;

    @BeforeClass
    public static void pointAtCollector() throws Exception {
        System.setProperty("collector.host", Collector.start());
    }

    @Before
    public void startApp() throws Exception {
        Application started = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(started).grantPermissions(started.getPackageManager()
                .getPackageInfo(started.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        app = ZteCloudDiskApplication.getInstance(); // the one the app's threads use
        StatisticsConfig.initialized = false; // a new process for each test
        StatisticsAgent.init(app);
        StatisticsAgent.setCallback(new StatisticsCallback() {
            @Override
            public void onResult(boolean result) {
                results.add(result);
            }
        });
    }

    /**
     * Counts every matching line logged so far, so callers compare against a count taken earlier
     * rather than against zero.
     */
    private static int failures() {
        int failed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App_Statistics")) {
            failed += item.msg.startsWith("Upload to") ? 1 : 0;
        }
        return failed;
    }

    @Test
    public void startRetriesThreeTimesWhileCollectorIsDownThenDeliversTheBackupEvent() throws Exception {
        // With the Collector stopped, the first upload of the event must fail, and the callback
        // reports false within 10 seconds.
        Collector.stop();
        StatisticsAgent.onEvent(app, "use_ztebackup_sdk", "backup");
        assertFalse(results.poll(10, TimeUnit.SECONDS));
        int failed = failures();
        // The test expects starting a verification to resend the kept event: one attempt plus
        // three retries, which is four new failure lines.
        new AccountVerifier().startVerification();
        // This waits until those four lines appear or about 10 seconds pass; the extra 300 ms
        // after the loop gives a fifth attempt time to show, so the exact count below would catch
        // it.
        for (int i = 0; i < 100 && failures() < failed + 4; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(failed + 4, failures()); // the first try and three retries

        Collector.start();
        int before = Collector.received().size();
        // Once the Collector is back, a second verification must deliver the kept event in exactly
        // one post.
        new AccountVerifier().startVerification();
        for (int i = 0; i < 100 && Collector.received().size() == before; i++) {
            Thread.sleep(100);
        }
        List<String> received = Collector.received();
        assertEquals(before + 1, received.size());
        // The post body is a JSON array; its first element carries the event id and label given to
        // onEvent at the start of the test.
        JSONObject event = new JSONArray(received.get(before)).getJSONObject(0);
        assertEquals("clouddisk", event.getString("appid"));
        assertEquals("event", event.getString("type"));
        assertEquals("use_ztebackup_sdk", event.getString("event_id"));
        assertEquals("backup", event.getString("label"));
        assertEquals("de444324c2a7fff", event.getJSONObject("device").getString("did"));
    }

    @Test
    public void deniedPermissionsLeaveTheAccountOutAndTheDefaultDeviceId() throws Exception {
        // An account of the app's type exists, but GET_ACCOUNTS and READ_PHONE_STATE are denied,
        // also on the TelephonyManager shadow, so init must still finish with an empty email and
        // the default device id.
        AccountManager.get(app).addAccountExplicitly(new Account("stub.user@example.com", "org.zx.authenticator.ztecloud"), null, null);
        Shadows.shadowOf(app).denyPermissions("android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE");
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // startApp has already initialized with the permissions granted, so the flag is cleared
        // again to make this init read the denied state.
        StatisticsConfig.initialized = false;
        StatisticsAgent.init(app);
        assertTrue(StatisticsConfig.initialized);
        assertEquals("", StatisticsConfig.accountEmail);
        assertEquals("de444324c2a7fff", StatisticsConfig.deviceId);
    }

    /**
     * The history is committed before recordMetric so the reporter reads it. The method then waits
     * for a true upload result and returns the first event of the newest post.
     */
    private JSONObject recordLaunch(String history, Map<String, String> key) throws Exception {
        app.getSharedPreferences("STATISTICS", 0).edit().putString("launch", history).commit();
        MetricReporter.recordMetric(key, LogEventType.LAUNCH);
        assertTrue(results.poll(10, TimeUnit.SECONDS));
        List<String> received = Collector.received();
        return new JSONArray(received.get(received.size() - 1)).getJSONObject(0);
    }

    @Test
    public void launchHistoryIsTrimmedToTheLimit() throws Exception {
        // The stored history is count 100 with times 1;2;...;100. The sent history still has 100
        // times and starts at 2, so the oldest time was dropped to make room for the new launch.
        StringBuilder times = new StringBuilder("1");
        for (int i = 2; i <= 100; i++) {
            times.append(';').append(i);
        }
        Map<String, String> key = new HashMap<String, String>();
        key.put("count", "101");
        JSONObject launch = recordLaunch("{\"count\":\"100\",\"times\":\"" + times + "\"}", key);
        assertEquals("100", launch.getString("count"));
        String[] sent = launch.getString("times").split(";");
        assertEquals(100, sent.length);
        assertEquals("2", sent[0]);
    }

    @Test
    public void inconsistentLaunchHistoryRestartsAtOne() throws Exception {
        Map<String, String> key = new HashMap<String, String>();
        key.put("count", "151");
        // The stored count of 150 does not match the two times kept, so the sent history restarts
        // at count 1 with a single time.
        JSONObject launch = recordLaunch("{\"count\":\"150\",\"times\":\"1;2\"}", key);
        assertEquals("1", launch.getString("count"));
        assertEquals(1, launch.getString("times").split(";").length);

        // without a key map nothing is sent, and the broken history does not throw
        app.getSharedPreferences("STATISTICS", 0).edit().putString("launch", "{\"count\":\"150\",\"times\":\"1;2\"}").commit();
        MetricReporter.recordMetric(null, LogEventType.LAUNCH);
    }
}
