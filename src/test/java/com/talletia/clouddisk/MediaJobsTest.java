/*
 * Drives the app's media features end to end under Robolectric: each test seeds a remote store
 * through a real client, starts the app, taps through its screens, then checks what reached the
 * store, the local cache, notifications or the intents the app started. The helpers share `store`,
 * which `process` rebuilds before every test, and `main`, which a test must set from
 * `AppHost.firstStart()` before calling `tap` or `open`. Background work such as thumbnail loading
 * and transfers finishes on other threads, so checks go through `await` polling a condition rather
 * than asserting at once.
 */
package com.talletia.clouddisk;

import static com.talletia.clouddisk.AppHost.await;
import static com.talletia.clouddisk.AppHost.names;
import static com.talletia.clouddisk.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.a.OAuthLogin;
import com.baidu.cyberplayer.sdk.a_2;
import com.baidu.download.BaiduPCSClient;
import com.baidu.download.PcsFileEntry;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.service.task.ThumbnailLoader;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.ImageLoader;
import com.talletia.clouddisk.view.activity.OfflineDownloadActivity;
import com.talletia.clouddisk.view.activity.PreviewPictureActivity;
import com.talletia.clouddisk.view.activity.SettingsActivity;
import com.talletia.clouddisk.view.activity.ShareAppByDimensionalCodeActivity;
import com.talletia.clouddisk.view.activity.ShareCloudDiskActivity;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Picture preview (J16), video (J17), offline download (J18) and sharing the app (J25), from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Client for seeding and inspecting the store outside the app's screens; rebuilt by process
     * for each test, so put and stored only work once it has run.
     */
    BaiduPCSClient store;
    /**
     * Main screen of the current test; tap and open read its file list, so each test assigns it
     * before using them.
     */
    CloudDiskSlidingActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.newProcess();
        // Built after newProcess so it uses that process's application and the login token.
        store = new BaiduPCSClient(AppHost.app, OAuthLogin.ACCESS_TOKEN);
    }

    static String s(int id) {
        return AppHost.app.getString(id);
    }

    /** Puts a file into the store under /apps/zte: for .png a small image with one pixel of that colour, else its path as text. */
    byte[] put(String path, int rgb) throws Exception {
        // The path must contain a dot: with none, lastIndexOf gives -1 and substring throws. For
        // "j16/a.png" the suffix is ".png", so the temp file keeps the extension the upload is
        // named with.
        File local = File.createTempFile("upload", path.substring(path.lastIndexOf('.')));
        if (path.endsWith(".png")) {
            // Only the centre pixel (20, 15) of the 40 by 30 image gets the colour, the rest keep
            // their default zero value, so two calls with different colours upload different
            // bytes.
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            image.setRGB(20, 15, rgb);
            ImageIO.write(image, "png", local);
        } else {
            Files.write(local.toPath(), path.getBytes(StandardCharsets.UTF_8));
        }
        // An error code of 0 counts as a successful upload; the local bytes are returned so
        // callers can compare a download or a shared link byte for byte.
        assertEquals(0, store.uploadFile(local.getPath(), "/apps/zte/" + path, null).status.errorCode);
        return Files.readAllBytes(local.toPath());
    }

    /**
     * Keeps only each entry's last path segment, so "/apps/zte/x/typed.txt" is reported as
     * "typed.txt".
     */
    List<String> stored(String dir) {
        List<String> names = new ArrayList<String>();
        for (PcsFileEntry e : store.list("/apps/zte/" + dir, null, null).list)
            names.add(e.path.substring(e.path.lastIndexOf('/') + 1));
        return names;
    }

    /** Taps the main list's row of this name. */
    void tap(String name) {
        ListView list = (ListView) main.findViewById(R.id.file_list);
        // The position comes from the names the screen shows, so it follows the adapter's row
        // order; an absent name fails with the whole list in the message instead of clicking row
        // -1.
        int position = names(main).indexOf(name);
        assertTrue(name + " in " + names(main), position >= 0);
        // A row view built by the adapter with no view to reuse is passed, since performItemClick
        // needs a view and this does not depend on the list's current children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    void open(String folder, String... shown) {
        tap(folder);
        // The folder counts as open only when the list equals the expected names exactly and in
        // order, so the parent listing still on screen does not pass.
        await("list of " + folder, () -> names(main).equals(Arrays.asList(shown)));
    }

    /** The next activity the app starts, not followed (a chooser, the player). */
    static Intent started() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found by the poll is
        // kept in the one-element array instead of being asked for again.
        await("an activity started", () -> (next[0] = shadowOf(AppHost.app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What a chooser offers. */
    static Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is what the chooser would hand to the picked app, which is what the
        // tests check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The preview pages that show a picture. */
    static int shown(ViewPager pager) {
        // Counts pages whose picture view holds a drawable and is visible; pages still loading or
        // showing a failure add 0.
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView picture = (ImageView) pager.getChildAt(i).findViewById(R.id.picture);
            n += (picture.getDrawable() != null && picture.getVisibility() == View.VISIBLE) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void previewShowsThumbnailsSwipesAndActsOnTheShownPicture() throws Exception {
        put("j16/a.png", 0xff0000);
        // The bytes of b are kept to compare with the downloaded file and with what the share link
        // serves.
        byte[] b = put("j16/b.png", 0x0000ff);
        main = AppHost.firstStart();
        open("j16", "a.png", "b.png");
        final List<File> cache = new ArrayList<File>();
        for (PcsFileEntry e : store.list("/apps/zte/j16", null, null).list)
            cache.add(new File(CloudDiskUtils.getCacheImagePath(e.blockList)));
        tap("a.png");
        PreviewPictureActivity preview = AppHost.follow(PreviewPictureActivity.class);
        final ViewPager pager = (ViewPager) preview.findViewById(R.id.picture_view_pager);
        // Waiting for both pages and both cache files means the reopen at the end can be served
        // from the cache alone.
        await("thumbnails from the store, kept", () -> shown(pager) == 2 && cache.get(0).exists() && cache.get(1).exists());

        assertEquals("a.png", text(preview.findViewById(R.id.preview_picture_name)));
        // Moving to page 1 must change the title to b.png, showing that the buttons below act on
        // the picture on screen.
        pager.setCurrentItem(1);
        assertEquals("b.png", text(preview.findViewById(R.id.preview_picture_name)));
        preview.findViewById(R.id.btnDownload).performClick();
        // Robolectric records started services without running them, so each recorded intent is
        // run here through TransferService; intents without a component are skipped. The loop ends
        // when no more intents are queued.
        for (Intent service; (service = shadowOf(AppHost.app).getNextStartedService()) != null;)
            if (service.getComponent() != null)
                Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
        final File downloaded = new File(AppPreferences.getDownloadDir(), "b.png");
        // The download is complete when the local file's length equals that of the uploaded bytes.
        await("b.png downloaded", () -> downloaded.length() == b.length);
        // its row in the transfer list, bound again once its thumbnail is kept, asks no redraw
        ListView downloads = (ListView) main.findViewById(R.id.right_frame).findViewById(R.id.download_list);
        BaseAdapter rows = (BaseAdapter) downloads.getAdapter();
        // The first bind starts loading the row's thumbnail; the next await waits until the loader
        // returns a bitmap for the row's store path.
        rows.getView(0, null, downloads);
        await("the row's thumbnail", () -> ImageLoader.loadBitmap("/apps/zte/j16/b.png") != null);
        final int[] redraws = {0};
        // Counts change notifications on the adapter; binding the row again with its thumbnail
        // cached must raise none, as checked below.
        rows.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        rows.getView(0, null, downloads);
        assertEquals(0, redraws[0]);
        preview.findViewById(R.id.btnShare).performClick();
        // The shared link must serve exactly b's bytes, so sharing takes the shown page's picture
        // and not the first one.
        assertArrayEquals(b, read(chosen().getStringExtra(Intent.EXTRA_TEXT)));

        // Opened again, the pictures come from the cache: the store no longer has them.
        store.delete(Arrays.asList("/apps/zte/j16/a.png", "/apps/zte/j16/b.png"));
        // With both files deleted from the store, reopening can only fill the two pages from the
        // files cached earlier.
        preview.findViewById(R.id.back).performClick();
        tap("a.png");
        final ViewPager again = (ViewPager) AppHost.follow(PreviewPictureActivity.class).findViewById(R.id.picture_view_pager);
        await("thumbnails from the cache", () -> shown(again) == 2);
    }

    @Test
    public void videoOffersTheEngineThenPlaysTheStream() throws Exception {
        // The colour is unused for a non-png; the file's content is its path as text.
        put("j17/v.mp4", 0);
        main = AppHost.firstStart();
        open("j17", "v.mp4");
        // Marks the player engine as absent, so the tap must first ask to download it.
        a_2.installed = false;
        tap("v.mp4");
        assertEquals(s(R.string.download_engine_alert_content), text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)));
        AppHost.click(R.id.positive_btn);
        NotificationManager notifications = AppHost.app.getSystemService(NotificationManager.class);
        // At this point notification 4 must show the engine download title with "50%" as its text.
        Notification engine = shadowOf(notifications).getNotification(4);
        assertEquals(s(R.string.downloading_engine_now), engine.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50%", engine.extras.getString(Notification.EXTRA_TEXT));

        // Once installed, the player gets the store's streaming playlist; a second tap plays at once.
        for (int tap = 1; tap <= 2; tap++) {
            Intent play = started();
            assertEquals("com.baidu.cyberplayer.engine.PlayingActivity", play.getComponent().getClassName());
            assertTrue(play.getDataString(), play.getDataString().startsWith(System.getProperty("pcs.host")));
            String playlist = new String(read(play.getDataString()), StandardCharsets.UTF_8);
            assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("v.mp4"));
            assertEquals(null, shadowOf(notifications).getNotification(4));
            if (tap == 1)
                tap("v.mp4");
        }
        // No dialog from the second tap may still be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineDownloadOfATypedOrScannedUrl() throws Exception {
        // Port 0 lets the system pick a free port; every path is answered with status 200 and the
        // 5 bytes "hello".
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("hello".getBytes());
            ex.close();
        });
        web.start();
        String site = "http://127.0.0.1:" + web.getAddress().getPort();
        final String folder = s(R.string.outLineDownload);
        main = AppHost.firstStart();
        GridView menu = (GridView) main.findViewById(R.id.gridview);
        // Menu item 2 opens the offline download screen.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        OfflineDownloadActivity offline = AppHost.follow(OfflineDownloadActivity.class);
        EditText url = (EditText) offline.findViewById(R.id.offline_download_url);
        url.setText(site + "/typed.txt");
        offline.findViewById(R.id.rightButton).performClick();
        // The fetched file is looked for in the store folder named by the outLineDownload string.
        await("typed.txt fetched", () -> stored(folder).contains("typed.txt"));
        await("started", () -> s(R.string.start_offline_download).equals(ShadowToast.getTextOfLatestToast()));

        // Text without a URL is refused with the input_right_url toast.
        url.setText("no link here");
        offline.findViewById(R.id.rightButton).performClick();
        await("refused", () -> s(R.string.input_right_url).equals(ShadowToast.getTextOfLatestToast()));

        offline.findViewById(R.id.scan_button).performClick();
        CaptureActivity scanner = AppHost.follow(CaptureActivity.class);
        // The scanner's first content child is a form: child 0 takes the text and child 1 is
        // clicked to set the scanner's result.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(site + "/scanned.txt");
        form.getChildAt(1).performClick();
        // Robolectric does not pass results between activities, so the scanner's result code and
        // intent are handed to the offline screen by hand, matched by the intent that launched the
        // scanner.
        shadowOf(offline).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        await("scanned.txt fetched", () -> stored(folder).contains("scanned.txt"));
        // After a scanned URL the offline screen finishes itself.
        assertTrue(offline.isFinishing());
        web.stop(0);
    }

    @Test
    public void previewOfAPictureGoneFromTheStoreShowsItFailed() throws Exception {
        put("j16f/gone.png", 0x00ff00);
        main = AppHost.firstStart();
        open("j16f", "gone.png");
        // Deleted after the listing, so the row is still shown but fetching its thumbnail must
        // fail.
        store.delete(Arrays.asList("/apps/zte/j16f/gone.png"));
        tap("gone.png");
        final ViewPager pager = (ViewPager) AppHost.follow(PreviewPictureActivity.class).findViewById(R.id.picture_view_pager);
        // The private static pendingTasks map is read by reflection: one page and an empty map
        // mean the thumbnail load has ended, whether it worked or not.
        java.lang.reflect.Field tasks = ThumbnailLoader.class.getDeclaredField("pendingTasks");
        tasks.setAccessible(true);
        final Map<?, ?> loading = (Map<?, ?>) tasks.get(null);
        await("the thumbnail's answer", () -> pager.getChildCount() == 1 && loading.isEmpty());
        // A failed load shows the failure view on the page and hides the loading image.
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.preview_failed).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.loading_img).getVisibility());
    }

    @Test
    public void shareTheAppByLinkAndByQrCodeImage() throws Exception {
        main = AppHost.firstStart();
        main.findViewById(R.id.settings).performClick();
        // From the main screen, settings leads to the share screen through the shareApp item.
        AppHost.follow(SettingsActivity.class).findViewById(R.id.shareApp).performClick();
        ShareCloudDiskActivity share = AppHost.follow(ShareCloudDiskActivity.class);
        share.findViewById(R.id.share_address_to_friend).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message is the shareDownloadInatall text, a space, then a link starting "http"; the
        // link is whatever follows the last space.
        assertTrue(text, text.startsWith(s(R.string.shareDownloadInatall) + " http"));
        String link = text.substring(text.lastIndexOf(' ') + 1);

        share.findViewById(R.id.two_dim_code_to_friend).performClick();
        ShareAppByDimensionalCodeActivity qr = AppHost.follow(ShareAppByDimensionalCodeActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.show_two_dim_code_pic)).getDrawable()).getBitmap();
        // Reads the top-left 300 by 300 pixels, which getPixels refuses if the bitmap is smaller;
        // the QR text decoded from them must equal the link shared as text.
        int[] pixels = new int[300 * 300];
        code.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText());

        qr.findViewById(R.id.send_button).performClick();
        Intent image = chosen();
        assertEquals("image/*", image.getType());
        File png = new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The code sent as an image must be a non-empty twoDimCode.png in the download folder.
        assertEquals(new File(AppPreferences.getDownloadDir(), "twoDimCode.png"), png);
        assertTrue(png.length() > 0);
    }

    @Test
    public void videoPlaysOnAPhoneWithWifiOnly() throws Exception {
        put("j17w/v.mp4", 0);
        ShadowConnectivityManager net = shadowOf(AppHost.app.getSystemService(ConnectivityManager.class));
        // Mobile data is absent and Wi-Fi is connected; with the engine marked installed, the tap
        // must go straight to the player.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main = AppHost.firstStart();
        open("j17w", "v.mp4");
        a_2.installed = true;
        tap("v.mp4");
        assertEquals("com.baidu.cyberplayer.engine.PlayingActivity", started().getComponent().getClassName());
    }
}
