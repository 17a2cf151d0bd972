/*
 * Exercises features reached from the menu and from settings: contacts backup and restore against
 * a stub contacts provider and the cloud store, the settings choices and their effect on the
 * network checks, the update prompts against a stub update server, feedback to a stub collector,
 * and retries of statistics uploads. Servers start once for the class and each test runs in a new
 * app process; after the class, version 1 is published again. The helpers wait for the newest
 * dialog to be showing and can temporarily swap the application's refresh listener to sample the
 * backup progress bar before handing it back to the screen.
 */
package com.talletia.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.service.task.BackupManager;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.BaiduServiceAgreementActivity;
import com.talletia.clouddisk.view.activity.ContactsBackupRestoreActivity;
import com.talletia.clouddisk.view.activity.FeedBackActivity;
import com.talletia.clouddisk.view.activity.SelectDownloadDirActivity;
import com.talletia.clouddisk.view.activity.SettingsActivity;
import com.talletia.clouddisk.view.activity.VersionAndUpdateActivity;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.statistics.StatisticsAgent;
import com.talletia.stubs.Collector;
import com.talletia.stubs.PhoneDataProvider;
import com.talletia.stubs.UpdateServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Contacts backup and restore (J20), settings (J22), version and update (J23), feedback (J24), statistics at start (J27). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * CONTACTS is the base URI of the contacts provider's tables; BACKUP is the store path at
     * which the uploaded backup zip is looked for.
     */
    private static final String CONTACTS = "content://com.android.contacts/", BACKUP = "/apps/zte/_b_a_c_k_u_p_/_b_a_c_k_u_p_.zip";

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @AfterClass
    public static void noNewRelease() {
        // Puts the update server back to version 1 with empty notes and link after the class's
        // tests.
        UpdateServer.publish("ZCloudDisk", 1, "1.0", "", "");
    }

    @Before
    public void process() throws Exception {
        AppHost.newProcess();
    }

    private static ZteCloudDiskApplication app() {
        return ZteCloudDiskApplication.getInstance();
    }

    private static String s(int id) {
        return AppHost.app.getString(id);
    }

    private static String text(Activity screen, int id) {
        return AppHost.text(screen.findViewById(id));
    }

    private static Dialog dialog() {
        // Waits until the newest dialog is showing, so a dialog closed earlier is never returned.
        AppHost.await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the single-choice dialog on show. */
    private static void choose(int position) {
        // The item is clicked in the choice_list_view of the dialog on show, using a row built by
        // the adapter.
        ListView list = (ListView) dialog().findViewById(R.id.choice_list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return AppHost.follow(screen);
    }

    private static SettingsActivity settings(CloudDiskSlidingActivity main) {
        return open(main, R.id.settings, SettingsActivity.class);
    }

    /** The backup screen's progress dialog until it shows the given status; the bar's steps on the way. */
    private static List<Integer> progressUntil(final String status) {
        final List<Integer> steps = new ArrayList<Integer>();
        // The screen on show must be the backup screen, or the cast fails.
        final ContactsBackupRestoreActivity screen = (ContactsBackupRestoreActivity) AppHost.current;
        app().setRefreshListener(() -> {
            screen.onComplete();
            ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.horizontal_progressbar);
            if (bar.getVisibility() == View.VISIBLE && !steps.contains(bar.getProgress()))
                steps.add(bar.getProgress());
        });
        // The loop ends when the dialog's text equals status, e.g. backup_finish.
        AppHost.await(status, () -> status.equals(AppHost.text(dialog().findViewById(R.id.alert_content))));
        // The screen becomes the listener again, so later refreshes reach only it.
        app().setRefreshListener(screen);
        return steps;
    }

    private static int contacts(ContentResolver cr, String name) {
        // Counts data rows whose data1 equals the value, which matches both name rows and phone
        // number rows.
        Cursor c = cr.query(Uri.parse(CONTACTS + "data"), null, "data1 = ?", new String[] {name}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void contactsAreBackedUpToTheCloudAndRestored() throws Exception {
        // Registers the stub provider under the contacts authority, so the app's contact queries
        // and inserts reach it.
        Robolectric.buildContentProvider(PhoneDataProvider.class).create("com.android.contacts");
        ContentResolver cr = AppHost.app.getContentResolver();
        CloudDiskSlidingActivity main = AppHost.firstStart();
        AdapterView<?> menu = (AdapterView<?>) main.findViewById(R.id.gridview);
        // Menu position 3 opens the backup screen; no row view is passed.
        menu.performItemClick(null, 3, 3);
        final ContactsBackupRestoreActivity screen = AppHost.follow(ContactsBackupRestoreActivity.class);
        AppHost.await("no backup", () -> s(R.string.notbackup_advisedoit).equals(text(screen, R.id.last_backup_time)));
        // With no backup yet, restore is refused with the same notbackup_advisedoit text as a
        // toast.
        screen.findViewById(R.id.restore_layout).performClick();
        assertEquals(s(R.string.notbackup_advisedoit), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.backup_layout).performClick();
        // A backup with no contacts ends with the empty_contacts status.
        progressUntil(s(R.string.empty_contacts));
        AppHost.click(R.id.negative_btn);

        ContentValues v = new ContentValues();
        v.putNull("account_name");
        // The raw contact's id is the last segment of the URI returned by insert; the name and
        // phone rows below are tied to it.
        long raw = Long.parseLong(cr.insert(Uri.parse(CONTACTS + "raw_contacts"), v).getLastPathSegment());
        v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", "Wang Fang");
        cr.insert(Uri.parse(CONTACTS + "data"), v);
        // v is reused: raw_contact_id stays, mimetype and data1 are replaced and data2 = 2 is the
        // mobile phone type.
        v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        v.put("data1", "13900000000");
        v.put("data2", 2);
        cr.insert(Uri.parse(CONTACTS + "data"), v);
        screen.findViewById(R.id.backup_layout).performClick();
        // With one contact, the bar must step through exactly 30, 70 and 90 in that order before
        // backup_finish.
        assertEquals(java.util.Arrays.asList(30, 70, 90), progressUntil(s(R.string.backup_finish)));
        AppHost.click(R.id.negative_btn);
        // mtime is in seconds; it is multiplied by 1000 below because formatDate is given
        // milliseconds.
        long mtime = app().getCloudClient().meta(BACKUP).fileInfo.mtime;
        File zip = new File(app().getCacheDir(), "uploaded.zip");
        app().getCloudClient().downloadFile(BACKUP, zip.getPath());
        // The zip must hold backup.xml and the vcard as contact.vcf.bak, with no plain contact.vcf
        // entry.
        try (ZipFile uploaded = new ZipFile(zip)) {
            assertNotNull(uploaded.getEntry("backup.xml"));
            assertNotNull(uploaded.getEntry("Contact/contact.vcf.bak"));
            assertNull(uploaded.getEntry("Contact/contact.vcf"));
        }
        AppHost.await("the backup time", () -> text(screen, R.id.last_backup_time).startsWith(s(R.string.last_backup_time)));
        assertEquals(s(R.string.last_backup_time) + CloudDiskUtils.formatDate(mtime * 1000L), text(screen, R.id.last_backup_time));

        cr.delete(Uri.parse(CONTACTS + "data"), null, null);
        cr.delete(Uri.parse(CONTACTS + "raw_contacts"), null, null);
        // With the local backup folder removed, the restore has to fetch the zip from the cloud.
        CloudDiskUtils.deleteRecursive(new File(AppPreferences.getDownloadDir(), ".backup_restore_cache_data")); // as after a reinstall
        screen.findViewById(R.id.restore_layout).performClick();
        progressUntil(s(R.string.restore_finish));
        AppHost.click(R.id.negative_btn);
        // Exactly one name row and one phone row after the restore, so nothing is duplicated.
        assertEquals(1, contacts(cr, "Wang Fang"));
        assertEquals(1, contacts(cr, "13900000000"));

        // Run in background: the screen closes and the notification carries on to the end
        screen.findViewById(R.id.backup_layout).performClick();
        // The positive button runs the backup in the background, which closes the screen.
        AppHost.click(R.id.positive_btn);
        assertTrue(screen.isFinishing());
        NotificationManager nm = (NotificationManager) AppHost.app.getSystemService("notification");
        // Notification 3 follows the backup; it is finished when its ticker reads backup_finish.
        AppHost.await("backup_finish", () -> shadowOf(nm).getNotification(3) != null
                && s(R.string.backup_finish).equals(String.valueOf(shadowOf(nm).getNotification(3).tickerText)));
        // Starting the notification's saved intent reopens the screen, which must show the
        // finished status.
        Activity again = AppHost.start(shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent());
        assertEquals(s(R.string.backup_finish), AppHost.text(dialog().findViewById(R.id.alert_content)));
        AppHost.click(R.id.negative_btn);

        // Cancel: nothing more is reported or uploaded
        again.findViewById(R.id.backup_layout).performClick();
        // The negative button cancels; the check waits until no thread is running
        // BackupRunnable.run, then runs the main looper's queued messages so any late report is
        // handled first.
        AppHost.click(R.id.negative_btn);
        AppHost.await("the backup thread", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("BackupRunnable.run")));
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel the manager holds no status message and mode -1, notification 3 is gone
        // and no dialog is showing.
        assertNull(BackupManager.getInstance().getStatusMessage());
        assertEquals(-1, BackupManager.getInstance().getMode());
        assertNull(shadowOf(nm).getNotification(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsAreKeptAndUsed() throws Exception {
        SettingsActivity settings = settings(AppHost.firstStart());
        settings.findViewById(R.id.wifi_settings_layout).performClick();
        // Choice 0 is Wi-Fi only, which must show in the summary and be saved.
        choose(0);
        assertEquals(s(R.string.only_wifi), text(settings, R.id.wifi_settings_content));
        assertTrue(AppPreferences.isNetByWifiOnly());
        // A connectivity broadcast on mobile data with Wi-Fi only set must make the network
        // unusable and show wifi_disconnected.
        AppHost.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // on mobile data
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CloudDiskUtils.isNetworkUsable());
        assertEquals(s(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());
        // With no Wi-Fi info at all the network must still be unusable.
        shadowOf(AppHost.app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        AppHost.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a phone without Wi-Fi
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CloudDiskUtils.isNetworkUsable());

        settings.findViewById(R.id.same_name_handle_layout).performClick();
        // Choice 1 of the same-name dialog saves "rename".
        choose(1);
        assertEquals(s(R.string.same_name_file_rename), text(settings, R.id.same_name_file_content));
        assertEquals("rename", AppPreferences.getUploadSameNameHandling());

        // a second storage beside the phone's card, under the storages' mount folder
        File card = new File(AppHost.card.getParentFile(), "sdcard1");
        // A Music folder makes sdcard1 a non-empty storage that the picker can list.
        new File(card, "Music").mkdirs();
        SelectDownloadDirActivity picker = open(settings, R.id.downlaod_dir_layout, SelectDownloadDirActivity.class);
        picker.findViewById(R.id.rightButton).performClick();
        // Confirming at the picker's root is refused with not_create_root_path.
        assertEquals(s(R.string.not_create_root_path), ShadowToast.getTextOfLatestToast());
        TransferJobsTest.tap(picker, R.id.loacalDirListView, "sdcard1");
        picker.findViewById(R.id.rightButton).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to settings by hand; the download folder becomes
        // ZCloudDisk on the chosen storage and the summary shows the end of that path.
        shadowOf(settings).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String chosen = new File(card, "ZCloudDisk").getPath();
        assertEquals(chosen, AppPreferences.getDownloadDir());
        assertTrue(chosen.endsWith(text(settings, R.id.downlaod_dir_content)));

        // A file in .cache under the new download folder must be gone once clearing is confirmed
        // and the clear_temp_file_finished toast appears.
        File temp = new File(chosen, ".cache/a.jpg");
        temp.getParentFile().mkdirs();
        temp.createNewFile();
        settings.findViewById(R.id.clear_temp_file).performClick();
        AppHost.click(R.id.positive_btn);
        AppHost.await("the temp files cleared", () -> s(R.string.clear_temp_file_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(temp.exists());

        settings.findViewById(R.id.web_url).performClick();
        Intent web = shadowOf(AppHost.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web link opens a VIEW intent for the portal page.
        assertEquals("http://cloud.example/portal/index.html", web.getDataString());
    }

    @Test
    public void updatesAreOfferedAtStartAndInTheVersionScreen() throws Exception {
        // Version 2 is published with notes and a package link; cancelling the start prompt stores
        // 2 as the last cancelled version.
        UpdateServer.publish("ZCloudDisk", 2, "2.0", "Faster uploads", "http://127.0.0.1:9/ZCloudDisk.apk");
        CloudDiskSlidingActivity main = AppHost.firstStart();
        AppHost.await("the update prompt", () -> s(R.string.suggestUpdateMessage).equals(AppHost.text(dialog().findViewById(R.id.alert_content))));
        AppHost.click(R.id.negative_btn);
        assertEquals(2, AppPreferences.getLastCancelVersion());

        SettingsActivity settings = settings(main);
        // Settings must still flag the new version after the prompt was cancelled.
        AppHost.await("the new-version flag", () -> settings.findViewById(R.id.new_version_flag).getVisibility() == View.VISIBLE);
        VersionAndUpdateActivity version = open(settings, R.id.version_and_update, VersionAndUpdateActivity.class);
        assertEquals(s(R.string.new_version_available), text(version, R.id.update_version_button));
        version.findViewById(R.id.update_version_button).performClick();
        // The version screen's dialog is the updateInfo text followed by the notes; confirming
        // starts an activity for the package link.
        assertEquals(s(R.string.updateInfo) + "Faster uploads", AppHost.text(dialog().findViewById(R.id.alert_content)));
        AppHost.click(R.id.positive_btn);
        assertEquals("http://127.0.0.1:9/ZCloudDisk.apk", shadowOf(AppHost.app).getNextStartedActivity().getDataString());

        // With version 1 published, the version screen opened with an empty UpdateInfo must report
        // that the app is up to date.
        UpdateServer.publish("ZCloudDisk", 1, "1.0", "Same", "http://127.0.0.1:9/ZCloudDisk.apk");
        version = (VersionAndUpdateActivity) AppHost.start(new Intent(AppHost.app, VersionAndUpdateActivity.class)
                .putExtra("UPDATE_INFO", new com.talletia.clouddisk.data.UpdateInfo()));
        version.findViewById(R.id.update_version_button).performClick();
        AppHost.await("the latest-version dialog", () -> s(R.string.check_version_the_newtest_title)
                .equals(AppHost.text(dialog().findViewById(R.id.alert_content))));
        open(version, R.id.baidu_service_agrrement_link, BaiduServiceAgreementActivity.class);
    }

    @Test
    public void feedbackReachesTheCollector() throws Exception {
        FeedBackActivity feedback = open(settings(AppHost.firstStart()), R.id.feedback, FeedBackActivity.class);
        View send = feedback.findViewById(R.id.send);
        // Send stays disabled until the content field has text.
        assertFalse(send.isEnabled());
        ((TextView) feedback.findViewById(R.id.content)).setText("Upload stops at 99%");
        assertTrue(send.isEnabled());
        ((TextView) feedback.findViewById(R.id.email)).setText("user@example.com");
        ((TextView) feedback.findViewById(R.id.phone)).setText("13900000000");
        // The count before sending is the index at which the new payload will be found.
        int before = Collector.received().size();
        send.performClick();
        assertTrue(feedback.isFinishing());
        AppHost.await("the feedback", () -> Collector.received().size() > before);
        JSONObject sent = new JSONObject(Collector.received().get(before));
        assertEquals("Upload stops at 99%", sent.getString("content"));
        // The phone number is sent as the user's contactInfo; the email is not checked.
        assertEquals("13900000000", sent.getJSONObject("user").getString("contactInfo"));
    }

    private static int failedUploads() {
        // Each App_Statistics log line starting "Upload to" counts as one failed upload.
        int failed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App_Statistics"))
            failed += item.msg.startsWith("Upload to") ? 1 : 0;
        return failed;
    }

    @Test
    public void statisticsStartRetriesThenDeliversTheCachedPayloads() throws Exception {
        // With the collector down, the event's upload fails and the payload is kept for later.
        Collector.stop();
        StatisticsAgent.setCallback(null); // a new process: no callback of an earlier start
        int cached = failedUploads();
        StatisticsAgent.onEvent(AppHost.app, "use_ztebackup_sdk", "restore");
        AppHost.await("the event kept", () -> failedUploads() > cached);
        int failed = failedUploads();
        AppHost.launch();
        // A launch makes four failed tries; the half-second pause then confirms no fifth try
        // follows.
        AppHost.await("four tries", () -> failedUploads() >= failed + 4);
        Thread.sleep(500);
        assertEquals(failed + 4, failedUploads()); // the first try and three retries
        // With the collector back, the next launch delivers the kept payload, whose label is
        // "restore".
        Collector.start();
        int before = Collector.received().size();
        AppHost.launch();
        AppHost.await("the cached payload", () -> Collector.received().size() > before);
        assertTrue(Collector.received().get(before).contains("\"label\":\"restore\""));
    }
}
