package com.talletia.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.a.OAuthLogin;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.stubs.AccountApp;
import com.talletia.stubs.AccountServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start and sign-in (J1), the left menu (J21), exit (J26). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void firstStartGoesThroughTheGuideToTheListing() {
        CloudDiskSlidingActivity main = AppHost.firstStart();
        assertTrue(AppHost.names(main).toString(), AppHost.names(main).containsAll(java.util.Arrays.asList("my_albums", "my_notes", "my_received")));
        assertEquals(OAuthLogin.ACCESS_TOKEN, AccountServer.boundToken(AccountApp.TOKEN));
    }
}
