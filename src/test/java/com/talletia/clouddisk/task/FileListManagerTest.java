/*
 * Runs FileListManager end to end against the local PcsServer, which is told to accept TOKEN.
 * AsyncTask work is forced inline and run drains the main looper, so each listing has reported
 * before the asserts read it. The host callback files each reported list in listings by folder
 * path and keeps the last CloudException in error. The single test uploads a file and walks its
 * parent. It then deletes the file and refreshes the child, and finally swaps in a client whose
 * token is not accepted to reach the error path.
 */
package com.talletia.clouddisk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.download.BaiduPCSClient;
import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.db.FileListDao;
import com.talletia.clouddisk.util.CloudException;
import com.talletia.stubs.PcsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Listing the cloud (J2): the walk reports each folder and keeps file_list in step. */
@RunWith(RobolectricTestRunner.class)
public class FileListManagerTest {
    static final String TOKEN = "list-test-token";

    @BeforeClass
    public static void startServer() throws Exception {
        // The address PcsServer.start returns is stored as the pcs.host property once for the
        // class, before any client in the test is made.
        System.setProperty("pcs.host", PcsServer.start());
        PcsServer.acceptToken(TOKEN);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds one list per folder path, so a second onLoaded for the same path replaces the first;
     * the list is raw because onLoaded hands over a plain Object.
     */
    final Map<String, List> listings = new HashMap<String, List>();
    /**
     * Stays null unless onError fires during the current run.
     */
    CloudException error;

    final DataCallback host = new DataCallback() {
        @Override
        public void onError(CloudException e) {
            error = e;
        }

        @Override
        public void onLoaded(Object list, String path) {
            listings.put(path, (List) list);
        }
    };

    /** Runs a listing: its background part at once, then what it posts to the main looper. */
    private void run(Runnable start) {
        listings.clear();
        error = null;
        start.run();
        // idle runs the tasks the listing posted to the main looper; without it the results
        // delivered there would not have reached host when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void walkListsFoldersAndRefreshReplacesTheirRows() throws Exception {
        // With the inline executor, each listing's background work runs inside start.run() itself,
        // leaving only the posted part for idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ZteCloudDiskApplication app = ZteCloudDiskApplication.getInstance();
        BaiduPCSClient client = new BaiduPCSClient(app, TOKEN);
        // The error step later replaces this client on the app to change what the listing sees.
        app.setCloudClient(client);
        File local = tmp.newFile("a.jpg");
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        client.makeDir("/apps/zte/walk/docs");
        // An errorCode of 0 is taken as a successful upload; the listing checks below rely on the
        // file being on the server.
        assertEquals(0, client.uploadFile(local.getPath(), "/apps/zte/walk/docs/a.jpg", null).status.errorCode);

        run(() -> new FileListManager(host).loadAsync("/apps/zte/walk"));
        // The walk reports the start folder and the folder under it separately: the start folder
        // holds only docs and docs holds only a.jpg, so both counts are 1.
        assertEquals(1, listings.get("/apps/zte/walk").size());
        assertEquals(1, listings.get("/apps/zte/walk/docs").size());
        // Rows read back from the table carry the md5 the thumbnails are cached under.
        List<PcsFileEntry> rows = FileListDao.getInstance().queryFiles("parentpath", "/apps/zte/walk/docs");
        assertEquals("/apps/zte/walk/docs/a.jpg", rows.get(0).path);
        assertNotNull(rows.get(0).blockList);

        // This removes the file on the server only; its row stays in the table until the refresh
        // below.
        client.delete(Collections.singletonList("/apps/zte/walk/docs/a.jpg"));
        run(() -> new FileListManager(host).refreshAsync("/apps/zte/walk/docs"));
        // After the refresh the reported list is empty and the stale row is gone from the table,
        // so the refresh replaces rows rather than only adding new ones.
        assertTrue(listings.get("/apps/zte/walk/docs").isEmpty());
        assertTrue(FileListDao.getInstance().queryFiles("parentpath", "/apps/zte/walk/docs").isEmpty());

        // A token the store refuses reaches the host as its error code, which sends it to sign-in.
        app.setCloudClient(new BaiduPCSClient(app, "unknown-token"));
        // error is read directly after run, so the failure has to arrive through onError by the
        // time the looper is idle.
        run(() -> new FileListManager(host).refreshAsync("/apps/zte"));
        assertEquals(110, error.getErrorCode());
    }
}
