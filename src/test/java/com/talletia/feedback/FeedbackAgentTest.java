/*
 * Fills in content and phone on FeedBackActivity, clicks send and checks the JSON of the one post
 * that reaches the Collector started for the class. The test cannot tell when the post lands, so
 * it polls Collector.received. It compares against the count taken before the screen opened, so
 * posts from other tests do not affect the result. The checked fields are the type, app id,
 * version, the typed content, the contact under user, and the device id under device.
 */
package com.talletia.feedback;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.view.activity.FeedBackActivity;
import com.talletia.stubs.Collector;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAgentTest {

    @BeforeClass
    public static void pointAtCollector() throws Exception {
        System.setProperty("collector.host", Collector.start());
    }

    @Test
    public void sendOnTheFeedbackScreenPostsContentAndContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests, so the screen and the agent behind
        // it run with full access.
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int before = Collector.received().size();
        FeedBackActivity screen = Robolectric.setupActivity(FeedBackActivity.class);
        ((EditText) screen.findViewById(R.id.content)).setText("Upload stops at 99%");
        ((EditText) screen.findViewById(R.id.phone)).setText("13800000000");
        screen.findViewById(R.id.send).performClick();
        // This waits at most 100 rounds of 100 ms and stops as soon as one new post appears; if
        // none arrives, the size assert below fails.
        for (int i = 0; i < 100 && Collector.received().size() == before; i++) {
            Thread.sleep(100);
        }

        List<String> received = Collector.received();
        assertEquals(before + 1, received.size());
        // The post at index before is the first one made after the click.
        JSONObject feedback = new JSONObject(received.get(before));
        assertEquals("feedback", feedback.getString("type"));
        assertEquals("clouddisk", feedback.getString("appid"));
        assertEquals("1", feedback.getString("app_version"));
        assertEquals("Upload stops at 99%", feedback.getString("content"));
        assertEquals("13800000000", feedback.getJSONObject("user").getString("contactInfo"));
        // This is the same device id StatisticsAgentTest expects from init when the phone-state
        // permission is denied.
        assertEquals("de444324c2a7fff", feedback.getJSONObject("device").getString("did"));
    }
}
