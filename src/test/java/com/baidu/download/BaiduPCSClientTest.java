/*
 * Exercises BaiduPCSClient end to end against a PcsServer started once on loopback. It covers
 * listing, meta, folder creation, plain and rapid uploads, download with progress, delete, copy
 * and move, thumbnails, streaming playlists, quota, offline fetch and token refusal. Each test
 * works in its own folder under /apps/zte, so all of them share one server without clashing. The
 * asserted codes are 31061 for an existing target, 31066 for a missing path, 31079 for rapid
 * upload of content never stored, 110 for an unknown token and 111 for an expired one.
 */
package com.baidu.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talletia.stubs.PcsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The facade's calls against the PCS stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaiduPCSClientTest {
    /**
     * The one token the server is told to accept in startServer.
     */
    static final String TOKEN = "client-test-token";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's host is published as a system property before any client is built, because
        // client() compares PcsApiBase.PCS_HOST against it.
        System.setProperty("pcs.host", PcsServer.start());
        PcsServer.acceptToken(TOKEN);
    }

    private BaiduPCSClient client() {
        // Checks that the client's host constant matches the started server, so every request in
        // these tests reaches it.
        assertEquals(System.getProperty("pcs.host"), PcsApiBase.PCS_HOST);
        return new BaiduPCSClient(RuntimeEnvironment.getApplication(), TOKEN);
    }

    private File localFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes content repeatable: any two files of the same size
        // hold the same bytes.
        new Random(size).nextBytes(data);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static FromTo pair(String from, String to) {
        FromTo item = new FromTo();
        item.from = from;
        item.to = to;
        return item;
    }

    @Test
    public void listAndMetaShowUploadedFile() throws Exception {
        BaiduPCSClient client = client();
        File local = localFile("a.txt", 1000);
        // A null OnDupMode makes a same-name upload fail with 31061, as
        // sameNameUploadFollowsOnDupMode shows.
        assertEquals(0, client.uploadFile(local.getPath(), "/apps/zte/list/a.txt", null).status.errorCode);
        ListResult listed = client.list("/apps/zte/list", "name", "asc");
        assertEquals(0, listed.status.errorCode);
        assertEquals(1, listed.list.size());
        assertEquals("/apps/zte/list/a.txt", listed.list.get(0).path);
        assertEquals(1000, listed.list.get(0).size);
        FileMetaInfo meta = client.meta("/apps/zte/list/a.txt");
        // The block list is a JSON array holding a single MD5, that of the whole 1000-byte file.
        assertEquals("[\"" + FileUtils.getFileMd5(local.getPath()) + "\"]", meta.fileInfo.blockList);
        // mtime is in seconds and may be up to 5 seconds ahead of the test's clock.
        assertTrue(meta.fileInfo.mtime > 0 && meta.fileInfo.mtime < System.currentTimeMillis() / 1000 + 5);
        assertEquals(31066, client.meta("/apps/zte/list/none.txt").status.errorCode);
    }

    @Test
    public void makeDirTwiceReportsExists() {
        BaiduPCSClient client = client();
        UploadResult made = client.makeDir("/apps/zte/newdir");
        assertEquals(0, made.status.errorCode);
        assertTrue(made.fileInfo.isDirectory);
        // A second makeDir on the same path fails with 31061 instead of succeeding silently.
        assertEquals(31061, client.makeDir("/apps/zte/newdir").status.errorCode);
    }

    @Test
    public void sameNameUploadFollowsOnDupMode() throws Exception {
        BaiduPCSClient client = client();
        File local = localFile("b.txt", 10);
        client.uploadFile(local.getPath(), "/apps/zte/dup/b.txt", null);
        assertEquals(31061, client.uploadFile(local.getPath(), "/apps/zte/dup/b.txt", null).status.errorCode);
        // With OnDupMode.rename the server inserts "(1)" before the extension instead of failing.
        assertEquals("/apps/zte/dup/b(1).txt",
                client.uploadFile(local.getPath(), "/apps/zte/dup/b.txt", OnDupMode.rename).fileInfo.path);
    }

    @Test
    public void rapidUploadReusesStoredContentOnly() throws Exception {
        BaiduPCSClient client = client();
        File local = localFile("big.bin", 300000);
        // Rapid upload of content never stored fails with 31079. After a normal upload of the same
        // bytes to a.bin, rapid upload succeeds for b.bin with the full 300000-byte size.
        assertEquals(31079, new FileSliceUploadClient(TOKEN).upload(local.getPath(), "/apps/zte/rapid/x.bin").status.errorCode);
        assertEquals(0, client.uploadFile(local.getPath(), "/apps/zte/rapid/a.bin", null).status.errorCode);
        UploadResult rapid = new FileSliceUploadClient(TOKEN).upload(local.getPath(), "/apps/zte/rapid/b.bin");
        assertEquals(0, rapid.status.errorCode);
        assertEquals(300000, rapid.fileInfo.size);
    }

    @Test
    public void downloadReportsProgressAndWritesFile() throws Exception {
        BaiduPCSClient client = client();
        File local = localFile("d.bin", 120000);
        client.uploadFile(local.getPath(), "/apps/zte/down/d.bin", null);
        // Holds the last progress and total the listener saw.
        final long[] last = new long[2];
        // The out folder does not exist yet, so the download must create it for the byte check
        // below to pass.
        File target = new File(tmp.getRoot(), "out/d.bin");
        PcsStatus result = client.downloadFile("/apps/zte/down/d.bin", target.getPath(), new ProgressListener() {
            public void onProgress(long progress, long total) {
                last[0] = progress;
                last[1] = total;
            }
        });
        assertEquals(0, result.errorCode);
        // The last callback reports the whole file: 120000 of 120000 bytes.
        assertArrayEquals(new long[] {120000, 120000}, last);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(target.toPath()));
        assertEquals(31066, client.downloadFile("/apps/zte/down/none", target.getPath()).errorCode);
    }

    @Test
    public void deleteRemovesFiles() throws Exception {
        BaiduPCSClient client = client();
        client.uploadFile(localFile("e.txt", 5).getPath(), "/apps/zte/del/e.txt", null);
        client.makeDir("/apps/zte/del/sub");
        // A file and a folder go in one delete call, and the emptied listing confirms both are
        // gone.
        assertEquals(0, client.delete(Arrays.asList("/apps/zte/del/e.txt", "/apps/zte/del/sub")).errorCode);
        assertEquals(0, client.list("/apps/zte/del", null, null).list.size());
    }

    @Test
    public void copyAndMove() throws Exception {
        BaiduPCSClient client = client();
        client.uploadFile(localFile("c.txt", 7).getPath(), "/apps/zte/cm/c.txt", null);
        assertEquals(0, client.copy(Collections.singletonList(pair("/apps/zte/cm/c.txt", "/apps/zte/cm/copy.txt"))).status.errorCode);
        // The move target cm2 was never made; the move succeeds anyway.
        assertEquals(0, client.move(Collections.singletonList(pair("/apps/zte/cm/c.txt", "/apps/zte/cm2/moved.txt"))).status.errorCode);
        assertEquals(7, client.meta("/apps/zte/cm/copy.txt").fileInfo.size);
        assertEquals(7, client.meta("/apps/zte/cm2/moved.txt").fileInfo.size);
        assertEquals(31066, client.meta("/apps/zte/cm/c.txt").status.errorCode);
        // Moving onto an existing target fails with 31061.
        assertEquals(31061, client.move(Collections.singletonList(pair("/apps/zte/cm/copy.txt", "/apps/zte/cm2/moved.txt"))).status.errorCode);
    }

    @Test
    public void thumbnailOfStoredImage() throws Exception {
        BaiduPCSClient client = client();
        File png = tmp.newFile("p.png");
        // A blank 400x200 image.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        client.uploadFile(png.getPath(), "/apps/zte/img/p.png", null);
        ThumbnailResult thumb = client.getThumbnail("/apps/zte/img/p.png", 100, 40, 40);
        assertEquals(0, thumb.status.errorCode);
        // The 400x200 image is fitted into 40 by 40 with its 2:1 ratio kept, giving 40x20.
        assertEquals(40, thumb.bitmap.getWidth());
        assertEquals(20, thumb.bitmap.getHeight());
    }

    @Test
    public void streamingPlaylistPointsAtTheFile() throws Exception {
        BaiduPCSClient client = client();
        File local = localFile("v.mp4", 3000);
        client.uploadFile(local.getPath(), "/apps/zte/video/v.mp4", null);
        StreamResult stream = client.getStreamingUrl("/apps/zte/video/v.mp4", "M3U8_320_240");
        assertEquals(0, stream.status.errorCode);
        String playlist = new String(read(stream.url), "UTF-8");
        assertTrue(playlist.startsWith("#EXTM3U"));
        // The fourth playlist line (index 3) is the segment link, which serves the file's own
        // bytes.
        String link = playlist.split("\n")[3];
        assertArrayEquals(Files.readAllBytes(local.toPath()), read(link));
    }

    @Test
    public void quotaCountsStoredBytes() throws Exception {
        BaiduPCSClient client = client();
        AccountInfoResult before = client.getQuota();
        client.uploadFile(localFile("q.bin", 4321).getPath(), "/apps/zte/quota/q.bin", null);
        AccountInfoResult after = client.getQuota();
        assertEquals(0, after.status.errorCode);
        assertTrue(after.quota > after.used);
        // used grows by exactly the 4321 uploaded bytes.
        assertEquals(before.used + 4321, after.used);
    }

    @Test
    public void offlineTaskFetchesTheUrl() throws Exception {
        BaiduPCSClient client = client();
        client.uploadFile(localFile("o.bin", 2048).getPath(), "/apps/zte/src/o.bin", null);
        StreamResult link = client.getShareLink("/apps/zte/src/o.bin");
        assertNotNull(link.url);
        // The offline task fetches the share link into the folder, and the listing then shows the
        // 2048-byte copy.
        assertEquals(0, client.addOfflineTask(link.url, "/apps/zte/offline/").status.errorCode);
        assertEquals(2048, client.list("/apps/zte/offline", null, null).list.get(0).size);
        // A null target folder is refused with the message "param error".
        assertEquals("param error", client.addOfflineTask(link.url, null).status.message);
    }

    @Test
    public void unknownOrExpiredTokenIsRefused() {
        assertEquals(110, new BaiduPCSClient(RuntimeEnvironment.getApplication(), "bad").list("/apps/zte", null, null).status.errorCode);
        PcsServer.acceptToken("old");
        PcsServer.expireToken("old");
        // A token that was accepted and then expired gives 111, not the 110 of an unknown token.
        assertEquals(111, new BaiduPCSClient(RuntimeEnvironment.getApplication(), "old").getQuota().status.errorCode);
    }

    private static byte[] read(String url) throws Exception {
        // try-with-resources closes the stream; readAllBytes needs Java 9 or later.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
