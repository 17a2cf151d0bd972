/*
 * Robolectric tests of uploads and downloads started from the app's screens, checked byte for byte
 * against what the store holds. process() builds a direct store client with the signed-in token;
 * local() and put() seed files, stored() and blocks() read the store back, and tap(), tapCloud(),
 * open() and selectIn() drive lists. Transfer work only runs when runService() replays the service
 * starts the app asked for, so each await that needs progress goes through runService or
 * awaitDone. The download and upload lists are static fields of TransferListFragment, so the task
 * counts the tests wait for add up over the whole test.
 */
package com.talletia.clouddisk;

import static com.talletia.clouddisk.AppHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.a.OAuthLogin;
import com.baidu.download.BaiduPCSClient;
import com.baidu.download.TaskManager;
import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.view.activity.ChooseLocalFileUploadActivity;
import com.talletia.clouddisk.view.activity.LocalDownloadListActivity;
import com.talletia.clouddisk.view.activity.MainActivity;
import com.talletia.clouddisk.view.activity.SelectedUpLoadPathActivity;
import com.talletia.clouddisk.view.activity.UserGuidlineActivity;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfers from the app's screens (J10-J15, J19), with files on the phone's storage and in the store. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * A direct store client, made afresh for every test, used to seed files and read them back
     * without going through the app's screens.
     */
    BaiduPCSClient store;
    /**
     * The main screen of the current test; each test sets it, and right(), row(), open() and
     * tapCloud() read it.
     */
    CloudDiskSlidingActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.newProcess();
        // Built after newProcess with OAuthLogin.ACCESS_TOKEN, the token the sign-in binds, so it
        // sees the same store the app writes to.
        store = new BaiduPCSClient(AppHost.app, OAuthLogin.ACCESS_TOKEN);
    }

    /** A local file of random bytes on the card. */
    File local(String path, int size) throws Exception {
        byte[] data = new byte[size];
        // The seed is the path's hash, so the same path always gives the same bytes; re-putting
        // "j13/gone.txt" later therefore restores exactly the content the retry test expects.
        new Random(path.hashCode()).nextBytes(data);
        File file = new File(AppHost.card, path);
        // Creates folders such as docs under the card, so nested paths like share/dir/sub/b.bin
        // can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** What the store holds at a path. */
    byte[] stored(String path) throws Exception {
        File back = File.createTempFile("back", null, AppHost.card);
        // The error code is asserted to be 0, so a failed download fails here instead of yielding
        // an empty array to compare.
        assertEquals(0, store.downloadFile(path, back.getPath()).errorCode);
        return Files.readAllBytes(back.toPath());
    }

    /** Runs the transfer service for each start the app asked for, as Android would. */
    static void runService() {
        // Drains every pending service start; intents for other components are dropped, and each
        // TransferService intent gets a new service that is created and then given onStartCommand
        // with flags 0 and startId 1.
        for (Intent intent; (intent = shadowOf(AppHost.app).getNextStartedService()) != null;)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TransferService.class.getName()))
                Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the service on what the app asks of it until the list holds n tasks, all done. */
    static void awaitDone(String what, List tasks, int n) {
        // runService is called on every check, so service starts the app asks for while the test
        // waits are still carried out.
        await(what, () -> {
            runService();
            // Returns false at the first task that is not done; an empty list with n above 0 is
            // not done, because its size differs from n.
            for (Object task : tasks)
                if (!done((TransferTask) task))
                    return false;
            // n is the total since the process started, because the list is static: a second round
            // of two uploads waits for 4, not 2.
            return tasks.size() == n;
        });
    }

    /** A download reads 110 a moment before its file takes its own name again: done is both. */
    static boolean done(TransferTask task) {
        // While a download runs its url carries the .xcloudpcs suffix, as the download test
        // asserts, so checking the state alone could pass before the rename.
        return task.getState() == 110 && !task.getUrl().endsWith(".xcloudpcs");
    }

    /** The names a list shows, of its items (File or String). */
    static List<String> listed(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // File items show only their name and other items their string form, so a null item is
            // listed as "null".
            names.add(item instanceof File ? ((File) item).getName() : String.valueOf(item));
        }
        return names;
    }

    /** Taps the row of a list with this name. */
    static void tap(Activity activity, int listId, String name) {
        ListView list = (ListView) activity.findViewById(listId);
        // indexOf takes the first row with that name; a missing name fails with a message instead
        // of clicking row -1.
        int i = listed(activity, listId).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        // The row view is built fresh from the adapter, and the click passes i as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Left menu Upload, the card's folder docs, all its files ticked. */
    ChooseLocalFileUploadActivity pickDocs() {
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ChooseLocalFileUploadActivity picker = AppHost.follow(ChooseLocalFileUploadActivity.class);
        // Opens sdcard, then docs, in the local picker, so select_all ticks every file of docs.
        tap(picker, R.id.local_file_list, "sdcard");
        tap(picker, R.id.local_file_list, "docs");
        picker.findViewById(R.id.select_all).performClick();
        // Opens the cloud folder picker; the caller follows it as SelectedUpLoadPathActivity.
        picker.findViewById(R.id.upload_to_path_layout).performClick();
        return picker;
    }

    /** The cloud folder picker's OK, its answer back to the upload screen, and Upload there. */
    void upload(ChooseLocalFileUploadActivity picker, SelectedUpLoadPathActivity to, int tasks) {
        // The folder picker's OK sets its result, and receiveResult hands that result to the
        // upload screen, because Robolectric does not pass results between activities itself.
        to.findViewById(R.id.rightButton).performClick();
        shadowOf(picker).receiveResult(to.getIntent(), Activity.RESULT_OK, shadowOf(to).getResultIntent());
        picker.findViewById(R.id.rightButton).performClick();
        // tasks is the running total of the static upload list, not the count of this round.
        awaitDone("the uploads", TransferListFragment.uploadTasks, tasks);
    }

    /** How many blocks the store joined a file of. */
    int blocks(String path) throws Exception {
        // The length of the file's block list in its metadata, the number of pieces the store
        // joined.
        return new JSONArray(store.meta(path).fileInfo.blockList).length();
    }

    @Test
    public void uploadPickedFilesIntoANewCloudFolderInPiecesThenAsNewCopies() throws Exception {
        // 1,000 bytes and 1,200,000 bytes; the big file is asserted below to arrive in 3 pieces.
        File small = local("docs/a.txt", 1000);
        File big = local("docs/big.bin", 1200000);
        main = AppHost.firstStart();
        ChooseLocalFileUploadActivity picker = pickDocs();
        final SelectedUpLoadPathActivity to = AppHost.follow(SelectedUpLoadPathActivity.class);
        to.findViewById(R.id.new_dir).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("j10");
        AppHost.click(R.id.positive_btn);
        await("the new folder", () -> AppHost.text(to.findViewById(R.id.cloud_path)).endsWith("j10"));
        // a file of that name is there already: the rule in settings is to overwrite
        File old = local("old.txt", 10);
        // A 10-byte file is already at j10/a.txt; after the upload it must hold the small file's
        // bytes, so it was overwritten.
        assertEquals(0, store.uploadFile(old.getPath(), "/apps/zte/j10/a.txt", null).status.errorCode);
        upload(picker, to, 2);
        assertArrayEquals(Files.readAllBytes(small.toPath()), stored("/apps/zte/j10/a.txt"));
        assertArrayEquals(Files.readAllBytes(big.toPath()), stored("/apps/zte/j10/big.bin"));
        assertEquals("in 3 pieces joined", 3, blocks("/apps/zte/j10/big.bin"));

        // again with the rule to keep both: new copies, the big one made by the store from what it has
        AppPreferences.setUploadSameNameHandling("rename");
        picker = pickDocs();
        final SelectedUpLoadPathActivity again = AppHost.follow(SelectedUpLoadPathActivity.class);
        // The folder list is awaited before the tap, because it loads only after the picker opens.
        await("the cloud folders", () -> listed(again, R.id.cloud_file_list).contains("j10"));
        tap(again, R.id.cloud_file_list, "j10");
        // 4 = the 2 uploads of the first round + the 2 of this one.
        upload(picker, again, 4);
        assertArrayEquals(Files.readAllBytes(small.toPath()), stored("/apps/zte/j10/a(1).txt"));
        assertArrayEquals(Files.readAllBytes(big.toPath()), stored("/apps/zte/j10/big(1).bin"));
        // A single block shows the store made the copy from content it already held, not from
        // uploaded pieces.
        assertEquals("rapid upload", 1, blocks("/apps/zte/j10/big(1).bin"));
    }

    @Test
    public void captureAPhotoAndUploadItToTheAlbums() throws Exception {
        main = AppHost.firstStart();
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        // The second grid item opens a choice dialog; its first choice starts the camera.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list_view);
        choices.performItemClick(null, 0, 0);
        // the camera app writes its picture where it was asked to, and answers OK
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the output file itself in EXTRA_OUTPUT, and the fake camera writes its
        // bytes there.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] picture = new byte[5000];
        // Fixed seed 11 and 5,000 bytes; the same bytes are reused for the video.
        new Random(11).nextBytes(picture);
        Files.write(photo.toPath(), picture);
        // The result carries no data, so the app must upload from the output path it chose.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        awaitDone("the upload", TransferListFragment.uploadTasks, 1);
        assertArrayEquals(picture, stored(StoragePaths.albumsPath + "/" + photo.getName()));

        // a video, the screen made again (turned) while the camera app records it
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list_view)).performItemClick(null, 1, 1);
        IntentForResult recorder = shadowOf(main).getNextStartedActivityForResult();
        File video = new File(((Uri) recorder.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(video.toPath(), picture);
        // The activity is recreated while the recorder runs, and the result goes to the new
        // instance, so the output path must survive the recreation.
        ActivityController<? extends Activity> screen = AppHost.controllers.get(main).recreate();
        shadowOf(screen.get()).callOnActivityResult(recorder.requestCode, Activity.RESULT_OK, null);
        // 2 = the photo + the video.
        awaitDone("the video's upload", TransferListFragment.uploadTasks, 2);
        assertArrayEquals(picture, stored(StoragePaths.albumsPath + "/" + video.getName()));
    }

    @Test
    public void downloadSelectedFileAndFolderIntoTheDownloadFolder() throws Exception {
        byte[] doc = put("j12/doc.txt", 3000);
        byte[] x = put("j12/folder/x.txt", 100);
        // 400,000 bytes in a sub-folder of folder, so the folder download has to recreate two
        // levels.
        byte[] y = put("j12/folder/sub/y.bin", 400000);
        main = AppHost.firstStart();
        selectIn("j12", "folder", "doc.txt");
        main.findViewById(R.id.btnDownload).performClick();
        File dl = new File(AppPreferences.getDownloadDir());
        // While running, the task's url is the target path in the download folder with the
        // .xcloudpcs suffix.
        assertEquals("while running", new File(dl, "doc.txt.xcloudpcs").getPath(), task("doc.txt").getUrl());
        // 2 tasks, doc.txt and folder, for three files, because a whole folder is one task.
        awaitDone("the downloads", TransferListFragment.downloadTasks, 2);
        assertArrayEquals(doc, Files.readAllBytes(new File(dl, "doc.txt").toPath()));
        assertArrayEquals(x, Files.readAllBytes(new File(dl, "folder/x.txt").toPath()));
        assertArrayEquals(y, Files.readAllBytes(new File(dl, "folder/sub/y.bin").toPath()));
        // The temporary name must be gone once the file takes its own name.
        assertFalse(new File(dl, "doc.txt.xcloudpcs").exists());
    }

    @Test
    public void transferListRowsPauseRetryOpenAndComeBackAfterARestart() throws Exception {
        // 20,000,000 bytes, so the download is still running when the pause is tapped.
        byte[] big = put("j13/big.bin", 20000000);
        byte[] gone = put("j13/gone.txt", 300);
        main = AppHost.firstStart();
        selectIn("j13", "big.bin", "gone.txt");
        // Deleted from the store after it was listed and ticked but before the download, so its
        // task must fail.
        store.delete(Arrays.asList("/apps/zte/j13/gone.txt"));
        main.findViewById(R.id.btnDownload).performClick();
        // The download button must also switch the right frame to the download list.
        assertTrue(((RadioButton) right(R.id.downloadlist_btn)).isChecked());
        runService();
        TransferTask bigTask = task("big.bin");
        // paused once its first bytes are written, however busy the machine
        await("its first bytes", () -> new File(bigTask.getUrl()).length() > 0);
        row("big.bin").findViewById(R.id.imgbtn_pasue_transfer).performClick();
        runService();
        // the download thread may still write its last chunk after the pause: the saved offset meets the file once it stops
        await("paused and failed", () -> bigTask.getState() == 105 && task("gone.txt").getState() == 106
                && bigTask.getOffset() == new File(bigTask.getUrl()).length());
        long offset = bigTask.getOffset();
        // The saved offset must lie strictly between 0 and the file's length, so the pause stopped
        // the download part way.
        assertTrue(offset + " of " + big.length, offset > 0 && offset < big.length);
        assertEquals(View.VISIBLE, row("big.bin").findViewById(R.id.imgbtn_start_transfer).getVisibility());

        // retried once the file is back in the store, then opened from its row
        put("j13/gone.txt", 300);
        row("gone.txt").findViewById(R.id.imgbtn_retry_transfer).performClick();
        runService();
        await("the retry", () -> done(task("gone.txt")));
        assertEquals(gone.length, task("gone.txt").getSize());
        File dl = new File(AppPreferences.getDownloadDir());
        assertArrayEquals(gone, Files.readAllBytes(new File(dl, "gone.txt").toPath()));
        // A tap on a finished row must open it with ACTION_VIEW on its file in the download
        // folder.
        ListView list = (ListView) right(R.id.download_list);
        int at = TransferListFragment.downloadTasks.indexOf(task("gone.txt"));
        list.performItemClick(row("gone.txt"), at, at);
        Intent view = shadowOf(AppHost.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(dl, "gone.txt")), view.getData());

        // a restart: the list comes back from the database, the paused row resumes
        ZteCloudDiskApplication.getInstance().stopTransferService();
        AppHost.launch();
        AppHost.click(R.id.positive_btn);
        main = AppHost.follow(CloudDiskSlidingActivity.class);
        // Both states come back from the database, and the big row shows the paused text.
        assertEquals(105, task("big.bin").getState());
        assertEquals(110, task("gone.txt").getState());
        assertEquals(main.getString(R.string.task_paused), AppHost.text(row("big.bin").findViewById(R.id.file_transfer_status)));
        row("big.bin").findViewById(R.id.imgbtn_start_transfer).performClick();
        runService();
        // All-pause shows its toast; the big task must reach the same paused state as before, and
        // all-start then completes it.
        right(R.id.all_pause).performClick();
        assertEquals(main.getString(R.string.all_pause), ShadowToast.getTextOfLatestToast());
        await("paused again", () -> task("big.bin").getState() == 105);
        right(R.id.all_start).performClick();
        runService();
        await("the download", () -> done(task("big.bin")));
        assertArrayEquals(big, Files.readAllBytes(new File(dl, "big.bin").toPath()));
        assertFalse(new File(dl, "big.bin.xcloudpcs").exists());
        NotificationManager notices = (NotificationManager) AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Idling the main looper runs posted work, so notification 1 carries the finished-download
        // ticker.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.download_finished), shadowOf(notices).getNotification(1).tickerText);

        // multi-select delete
        list = (ListView) right(R.id.download_list);
        at = TransferListFragment.downloadTasks.indexOf(task("gone.txt"));
        // A long click starts multi-select, and the following tap ticks the gone.txt row.
        list.getOnItemLongClickListener().onItemLongClick(list, row("gone.txt"), at, at);
        list.performItemClick(row("gone.txt"), at, at);
        right(R.id.btnDelete).performClick();
        AppHost.click(R.id.positive_btn);
        // Only big.bin is left after the delete.
        await("the row deleted", () -> TransferListFragment.downloadTasks.size() == 1);
        // a tap on the deleted row, still drawn, does nothing
        list.performItemClick(null, 1, 1);
        // The task list in memory must also hold just the one task.
        assertEquals(1, TaskManager.getMemoryFileTaskList().size());
        ((RadioButton) right(R.id.uploadlist_btn)).setChecked(true);
        // The upload list is empty in this test, so its empty-task text is shown.
        assertEquals(main.getString(R.string.no_upload_task), AppHost.text(right(R.id.empty_transfer_task)));
    }

    @Test
    public void downloadedFilesScreenListsTheDownloadFolderAndOpensAFile() throws Exception {
        File dl = new File(AppPreferences.getDownloadDir());
        // The download folder is filled before the app starts: a sub-folder holding inner.txt, and
        // report.pdf.
        new File(dl, "sub").mkdirs();
        Files.write(new File(dl, "sub/inner.txt").toPath(), new byte[] {1});
        Files.write(new File(dl, "report.pdf").toPath(), new byte[] {2});
        main = AppHost.firstStart();
        right(R.id.last_download).performClick();
        LocalDownloadListActivity downloaded = AppHost.follow(LocalDownloadListActivity.class);
        // The expected order is sub first, then report.pdf.
        assertEquals(Arrays.asList("sub", "report.pdf"), listed(downloaded, R.id.local_list_view));
        tap(downloaded, R.id.local_list_view, "sub");
        assertEquals(Arrays.asList("inner.txt"), listed(downloaded, R.id.local_list_view));
        // Back returns from sub to the download folder's listing.
        downloaded.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(downloaded, R.id.local_list_view, "report.pdf");
        Intent view = shadowOf(AppHost.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(dl, "report.pdf")), view.getData());
        assertEquals("application/pdf", view.getType());
        // removed after the list was shown
        new File(dl, "report.pdf").delete();
        tap(downloaded, R.id.local_list_view, "report.pdf");
        assertEquals(main.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("sub", "report.pdf"), listed(downloaded, R.id.local_list_view));
    }

    @Test
    public void tappingARemoteDocumentDownloadsItWithProgressAndOpensIt() throws Exception {
        // 200,000 bytes, so the progress dialog is shown while it downloads.
        byte[] doc = put("j15/manual.pdf", 200000);
        main = AppHost.firstStart();
        open("j15", "manual.pdf");
        tapCloud("manual.pdf");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.horizontal_progressbar_layout).getVisibility());
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] view = new Intent[1];
        await("the document opened", () -> (view[0] = shadowOf(AppHost.app).getNextStartedActivity()) != null);
        File local = new File(AppPreferences.getDownloadDir(), "manual.pdf");
        assertEquals(Uri.fromFile(local), view[0].getData());
        assertArrayEquals(doc, Files.readAllBytes(local.toPath()));
        // Once the document is opened, the progress dialog must no longer be showing.
        assertFalse(progress.isShowing());
    }

    @Test
    public void sharedTextBeforeSignInIsUploadedAfterItThenSharedFilesAndAFolder() throws Exception {
        // Shared text aimed at MainActivity before any sign-in.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words")
                .setClassName(AppHost.app, MainActivity.class.getName());
        AppHost.start(text);
        AppHost.click(R.id.positive_btn);
        UserGuidlineActivity guide = AppHost.follow(UserGuidlineActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Runs work posted by the page change before the start button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.start_button).performClick();
        // The screens are followed until the shared text's upload task appears, which comes only
        // after the sign-in.
        AppHost.follow("signed in", () -> !TransferListFragment.uploadTasks.isEmpty());
        awaitDone("the text uploaded", TransferListFragment.uploadTasks, 1);
        // The app names the text file itself, so the test takes the first entry of the received
        // folder and checks only its .txt ending.
        String name = store.list(StoragePaths.receivedPath, null, null).list.get(0).path;
        assertTrue(name.endsWith(".txt"));
        assertEquals("shared words", new String(stored(name)));

        // signed in now: a file and a folder shared from a file manager
        File a = local("share/a.txt", 100);
        File b = local("share/dir/sub/b.bin", 2000);
        // One file and a folder: b's grandparent is share/dir, so dir/sub/b.bin must arrive under
        // the received folder.
        Intent files = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").setClassName(AppHost.app, MainActivity.class.getName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b.getParentFile().getParentFile()))));
        AppHost.start(files);
        // 3 = the text + a.txt + the dir folder as one task.
        awaitDone("the files uploaded", TransferListFragment.uploadTasks, 3);
        assertArrayEquals(Files.readAllBytes(a.toPath()), stored(StoragePaths.receivedPath + "/a.txt"));
        assertArrayEquals(Files.readAllBytes(b.toPath()), stored(StoragePaths.receivedPath + "/dir/sub/b.bin"));
    }

    View right(int id) {
        // Looks the id up only inside the right frame, where the transfer list lives.
        return main.findViewById(R.id.right_frame).findViewById(id);
    }

    /** A download task of the transfer list, by its file name. */
    static TransferTask task(String name) {
        // Returns the first download task with that file name, and fails the test if there is
        // none.
        for (Object task : TransferListFragment.downloadTasks)
            if (((TransferTask) task).getFileName().equals(name))
                return (TransferTask) task;
        throw new AssertionError(name + " not in the list");
    }

    /** The row the transfer list shows for a download task. */
    View row(String name) {
        ListView list = (ListView) right(R.id.download_list);
        // The row is built from the adapter at the task's index; it is not the view on screen, but
        // its state as the adapter draws it.
        int i = TransferListFragment.downloadTasks.indexOf(task(name));
        return list.getAdapter().getView(i, null, list);
    }

    /** Opens a folder of the cloud list and waits for these names in it. */
    void open(String dir, String... names) {
        tapCloud(dir);
        // Waits until every given name is in the listing, so a later tap finds them.
        await(dir + " listed", () -> AppHost.names(main).containsAll(Arrays.asList(names)));
    }

    /** Opens a cloud folder, then multi-select from More and the rows of these names ticked. */
    void selectIn(String dir, String... names) {
        open(dir, names);
        // More opens a popup; its multi-choice button switches the list to ticking rows, and each
        // name is then tapped once.
        main.findViewById(R.id.file_list_normal_bottom_layout).findViewById(R.id.more_button).performClick();
        shadowOf(AppHost.app).getLatestPopupWindow().getContentView().findViewById(R.id.multi_choice_button).performClick();
        for (String name : names)
            tapCloud(name);
    }

    /** Puts random bytes into the store at a path under /apps/zte. */
    byte[] put(String path, int size) throws Exception {
        // The local copy sits under "put/", so its bytes and seed differ from a local() file of
        // the same path.
        File file = local("put/" + path, size);
        // The store path is the given path under /apps/zte, where the app's cloud listings are.
        assertEquals(0, store.uploadFile(file.getPath(), "/apps/zte/" + path, null).status.errorCode);
        return Files.readAllBytes(file.toPath());
    }

    /** Taps the row of the main screen's cloud list with this name. */
    void tapCloud(String name) {
        ListView list = (ListView) main.findViewById(R.id.file_list);
        // The index comes from the names shown on the main screen, so the name must be listed
        // already.
        int i = AppHost.names(main).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
