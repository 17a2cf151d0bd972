package com.talletia.feedback;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageManager;

import com.talletia.feedback.client.FeedbackAgent;
import com.talletia.stubs.Collector;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void submitPostsContentAndContactToTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        FeedbackAgent.init(app);
        FeedbackAgent.submit("Upload stops at 99%", "13800000000");

        List<String> received = Collector.received();
        JSONObject feedback = new JSONObject(received.get(received.size() - 1));
        assertEquals("feedback", feedback.getString("type"));
        assertEquals("clouddisk", feedback.getString("appid"));
        assertEquals("1", feedback.getString("app_version"));
        assertEquals("Upload stops at 99%", feedback.getString("content"));
        assertEquals("13800000000", feedback.getJSONObject("user").getString("contactInfo"));
        assertEquals("de444324c2a7fff", feedback.getJSONObject("device").getString("did"));
    }
}
