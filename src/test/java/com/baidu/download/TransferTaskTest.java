/*
 * Runs upload, download and folder transfers through TaskManager against a PcsServer started once
 * on loopback, and also calls the task database layer directly. Each test gets a fresh
 * BaiduPCSClient from initialize and tears it down in destroy. The pause tests also tear the
 * client down and initialize it again mid-test so TaskManager rebuilds its task list, then resume
 * the reloaded task. Listener pauses a task on its first progress past offset 0 and releases a
 * latch when the task reaches state 110 or 106; tests wait on these latches for at most 20
 * seconds.
 */
package com.baidu.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.baidu.download.task.TaskCallback;
import com.baidu.download.task.TaskDatabase;
import com.baidu.download.task.TaskDbManager;
import com.talletia.stubs.PcsServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Queued transfers through TaskManager against the PCS stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferTaskTest {
    /**
     * Accepted by the server through acceptToken in startServer, and given to each client built in
     * initialize and to the raw request in emptyBlockListFile.
     */
    static final String TOKEN = "task-test-token";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before each test by initialize, and again inside pauseAndReload.
     */
    private BaiduPCSClient client;

    /** Pauses its task once, at the first progress past offset 0 if asked, and marks its end. */
    static final class Listener implements TaskCallback {
        /**
         * Cleared the first time it fires, so later progress callbacks leave the task running.
         */
        volatile boolean pauseOnce;
        final CountDownLatch paused = new CountDownLatch(1);
        /**
         * Counted down on state 110 or 106; the tests treat either as the end of a run and then
         * assert which one was reached.
         */
        final CountDownLatch ended = new CountDownLatch(1);

        Listener(boolean pauseOnce) {
            this.pauseOnce = pauseOnce;
        }

        public void onTaskChanged(TransferTask task) {
            // Offset 0 is skipped so the pause comes only after some bytes have been transferred
            // and recorded.
            if (pauseOnce && task.getOffset() > 0) {
                pauseOnce = false;
                // The pause is requested from inside the callback; the test thread learns of it
                // only through the paused latch.
                TaskManager.pauseTask(task.getTaskId());
                paused.countDown();
            }
        }

        public void onTaskStatus(TransferTask task, int errorCode, String message) {
            if (task.getState() == 110 || task.getState() == 106)
                ended.countDown();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The address returned by start becomes pcs.host, which emptyBlockListFile uses as the
        // base of its request URL.
        System.setProperty("pcs.host", PcsServer.start());
        PcsServer.acceptToken(TOKEN);
    }

    @Before
    public void initialize() {
        client = new BaiduPCSClient(context, TOKEN);
        client.initialize(context, 2, 2, TOKEN, "tester");
    }

    @After
    public void destroy() {
        client.destroyBaiduPCSFileClient();
    }

    private File localFile(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes a file's content the same on every run, while files
        // of different sizes differ.
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        // Creates parent folders for nested names such as sub/b.bin.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Waits for the paused run to end, restarts the task manager and returns the task it reloaded. */
    private TransferTask pauseAndReload(TransferTask task, Listener listener) throws Exception {
        // The latch only shows that pauseTask was called; the lock steps below wait for the run
        // itself.
        assertTrue(listener.paused.await(20, TimeUnit.SECONDS));
        // Taking and at once releasing task.lock blocks until the transfer thread lets go of it,
        // so the paused run has stopped before the client is destroyed.
        task.lock.lock();
        task.lock.unlock();
        // Destroying and re-initializing the client makes TaskManager rebuild its task list, which
        // is how the task sees a restart.
        client.destroyBaiduPCSFileClient();
        initialize();
        // Matches on task id, not object identity, because the list comes from the rebuilt
        // manager.
        for (Object o : TaskManager.getMemoryFileTaskList())
            if (((TransferTask) o).getTaskId() == task.getTaskId())
                return (TransferTask) o;
        throw new AssertionError("task not reloaded");
    }

    private void resumeToEnd(TransferTask task) throws Exception {
        Listener listener = new Listener(false);
        // A fresh listener with pauseOnce false lets the resumed run finish without pausing again.
        task.setListener(listener);
        TaskManager.startTask(task.getTaskId());
        assertTrue(listener.ended.await(20, TimeUnit.SECONDS));
        assertEquals(110, task.getState());
    }

    @Test
    public void uploadInPiecesPausedReloadedAndResumed() throws Exception {
        // 1200000 bytes with an expected reloaded offset of 512000 means the resumed run must send
        // the remaining 688000.
        File local = localFile(tmp.getRoot(), "big.bin", 1200000);
        Listener listener = new Listener(true);
        FileUploadTask task = new FileUploadTask(local.getPath(), "/apps/zte/tasks/big.bin", listener);
        TaskManager.startFileTask(context, task);
        TransferTask reloaded = pauseAndReload(task, listener);
        assertEquals(105, reloaded.getState());
        assertEquals(512000, reloaded.getOffset());
        resumeToEnd(reloaded);
        File back = new File(tmp.getRoot(), "back.bin");
        // Downloading the remote file back and comparing bytes shows the pieces from both runs
        // were joined in order.
        assertEquals(0, client.downloadFile("/apps/zte/tasks/big.bin", back.getPath()).errorCode);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
    }

    @Test
    public void downloadPausedReloadedAndResumedWithRange() throws Exception {
        File source = localFile(tmp.getRoot(), "src.bin", 1000000);
        // Uploaded directly through the client first, so a remote file exists to download.
        client.uploadFile(source.getPath(), "/apps/zte/tasks/src.bin", null);
        File local = new File(tmp.getRoot(), "dl/src.bin");
        Listener listener = new Listener(true);
        DownloadTask task = new DownloadTask(local.getPath(), "/apps/zte/tasks/src.bin", listener);
        TaskManager.startFileTask(context, task);
        TransferTask reloaded = pauseAndReload(task, listener);
        assertEquals(105, reloaded.getState());
        long offset = reloaded.getOffset();
        assertTrue(offset > 0 && offset < 1000000);
        // Partial data sits in a sibling file with the .xcloudpcs suffix whose length must equal
        // the saved offset, so the resume can ask for a range starting there.
        assertEquals(offset, new File(local.getPath() + ".xcloudpcs").length());
        resumeToEnd(reloaded);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(local.toPath()));
        // Once complete, the partial file is gone and the data is under the final name.
        assertFalse(new File(local.getPath() + ".xcloudpcs").exists());
    }

    @Test
    public void folderUploadThenFolderDownload() throws Exception {
        File dir = tmp.newFolder("dir");
        File a = localFile(dir, "a.txt", 1000);
        // Placed under sub/ so the folder walk has to recurse.
        File b = localFile(dir, "sub/b.bin", 400000);
        // An empty folder has no file to carry it, yet check below requires the download to
        // recreate it.
        new File(dir, "empty").mkdirs();
        Listener up = new Listener(false);
        TaskManager.startFileTaskList(context, Collections.singletonList(new PcsFileUploader(dir.getPath(), "/apps/zte/folder", up)));
        assertTrue(up.ended.await(20, TimeUnit.SECONDS));
        File into = tmp.newFolder("into");
        Listener down = new Listener(false);
        // Downloading the remote dir folder into into places the tree under into/dir.
        PcsFileDownload download = new PcsFileDownload(into.getPath(), "/apps/zte/folder/dir", down);
        TaskManager.startFileTaskList(context, Collections.singletonList(download));
        assertTrue(down.ended.await(20, TimeUnit.SECONDS));
        assertEquals(110, download.getState());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(into, "dir/a.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(into, "dir/sub/b.bin").toPath()));
        assertTrue(new File(into, "dir/empty").isDirectory());
        // The size sums the files only: 1000 for a.txt plus 400000 for sub/b.bin gives 401000, and
        // the empty folder adds nothing.
        assertEquals(401000, download.getSize());
    }

    /** Stores an empty file at remote whose block list, as the store may give it, is []. */
    private static void emptyBlockListFile(String remote) throws Exception {
        // Calls createsuperfile directly with a zero-length block list, the case under test.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("pcs.host")
                + "/rest/2.0/pcs/file?method=createsuperfile&access_token=" + TOKEN + "&path=" + remote).openConnection();
        // setDoOutput turns the request into a POST carrying the form body written below.
        post.setDoOutput(true);
        post.getOutputStream().write("param={\"block_list\":[]}".getBytes("UTF-8"));
        // Reading the response code sends the request; 200 confirms the remote file was created.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void uploadOverFileWithEmptyBlockListEndsFailed() throws Exception {
        // A 10-byte upload onto that path must reach state 106 within the 20-second wait rather
        // than hang.
        emptyBlockListFile("/apps/zte/tasks/e1.bin");
        Listener listener = new Listener(false);
        FileUploadTask task = new FileUploadTask(localFile(tmp.getRoot(), "e1.bin", 10).getPath(), "/apps/zte/tasks/e1.bin", listener);
        TaskManager.startFileTask(context, task);
        assertTrue(listener.ended.await(20, TimeUnit.SECONDS));
        assertEquals(106, task.getState());
    }

    @Test
    public void folderUploaderOverFileWithEmptyBlockListEndsFailed() throws Exception {
        emptyBlockListFile("/apps/zte/tasks/e2.bin");
        Listener listener = new Listener(false);
        // Same case as above through PcsFileUploader, started as a single task on a plain file.
        PcsFileUploader task = new PcsFileUploader(localFile(tmp.getRoot(), "e2.bin", 10).getPath(), "/apps/zte/tasks/e2.bin", listener);
        TaskManager.startFileTask(context, task);
        assertTrue(listener.ended.await(20, TimeUnit.SECONDS));
        assertEquals(106, task.getState());
    }

    @Test
    public void failedStateUpdateReportsFailure() throws Exception {
        TransferTask task = new DownloadTask(tmp.getRoot() + "/s.bin", "/apps/zte/s.bin", null);
        TaskDbManager.insertTask(context, task);
        // One row is updated while the database is still open.
        assertEquals(1, TaskDbManager.updateTaskState(context, task.getTaskId(), 105, 0));
        TaskDatabase.getInstance(context).release();
        // a task holds no context of its own, so with the database released its update fails
        assertEquals(-1, TaskDbManager.updateTaskState(null, task.getTaskId(), 105, 0));
    }

    @Test
    public void twoTableUpdateRolledBackReportsFailure() throws Exception {
        TransferTask task = new DownloadTask(tmp.getRoot() + "/t.bin", "/apps/zte/t.bin", null);
        TaskDbManager.insertTask(context, task);
        ContentValues values = new ContentValues();
        values.put("offset_size", 5);
        // The first table and row are valid, but the second update names a table that does not
        // exist, so the whole call must return -1.
        assertEquals(-1, TaskDatabase.getInstance(context).updateInTransaction("taskinfo", values, "_id=?",
                new String[] {String.valueOf(task.getTaskId())}, "missing_table", values, null, null));
    }

    @Test
    public void batchInsertRolledBackReportsNoRowIds() throws Exception {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        // The second entry is not a ContentValues; both slots come back -1, the valid first insert
        // included.
        assertArrayEquals(new long[] {-1, -1},
                TaskDatabase.getInstance(context).bulkInsert("taskinfo", Arrays.asList(values, "not values")));
    }

    @Test
    public void subfileIdsSkipNullEntries() {
        FileEntry a = new FileEntry(0, "/apps/zte/f/a", false, 1, 0);
        FileEntry b = new FileEntry(0, "/apps/zte/f/b", false, 1, 0);
        // A leading null entry must be skipped without throwing, and the two real entries get
        // consecutive row ids in list order.
        TaskDbManager.insertSubfileTasks(context, new PcsFileDownload(tmp.getRoot().getPath(), "/apps/zte/f", null),
                Arrays.asList(null, a, b));
        assertTrue(a.id > 0);
        assertEquals(a.id + 1, b.id);
    }
}
