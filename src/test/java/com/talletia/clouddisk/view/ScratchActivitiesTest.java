package com.talletia.clouddisk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.clouddisk.data.FileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScratchActivitiesTest {

    private void make(String name, Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
        try {
            if (intent == null) intent = new Intent();
            intent.setClassName("com.talletia.clouddisk.app", name);
            Robolectric.buildActivity(c, intent).setup();
            System.out.println("OK   " + name);
        } catch (Throwable t) {
            System.out.println("FAIL " + name + " : " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void all() throws Exception {
        String p = "com.talletia.clouddisk.view.activity.";
        for (String n : new String[] {"MainActivity", "WelcomeActivity", "UserGuidlineActivity",
                "framework.CloudDiskSlidingActivity", "SettingsActivity",
                "BaiduServiceAgreementActivity", "FeedBackActivity", "ShareCloudDiskActivity",
                "ShareAppByDimensionalCodeActivity", "OfflineDownloadActivity",
                "ContactsBackupRestoreActivity", "ChooseLocalFileUploadActivity",
                "SelectedUpLoadPathActivity", "SelectDownloadDirActivity", "LocalDownloadListActivity"}) {
            make(p + n, null);
        }
        make(p + "LoginActivity", new Intent().putExtra("isRefreshToken", false));
        make(p + "VersionAndUpdateActivity", new Intent());
        ArrayList<FileEntry> pics = new ArrayList<FileEntry>();
        make(p + "PreviewPictureActivity", new Intent().putExtra("pictures", pics).putExtra("selectedFile", "/apps/zte/a.jpg"));
        make("com.google.zxing.client.android.CaptureActivity", null);
    }
}
