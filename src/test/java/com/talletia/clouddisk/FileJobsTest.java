package com.talletia.clouddisk;

import static com.talletia.clouddisk.AppHost.await;
import static com.talletia.clouddisk.AppHost.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.a.OAuthLogin;
import com.baidu.download.BaiduPCSClient;
import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.CloudConfig;
import com.talletia.clouddisk.db.AccountDao;
import com.talletia.clouddisk.db.FileListDao;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.stubs.AccountApp;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The cloud file jobs of the main screen (J2-J9), done on its views against the PCS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    BaiduPCSClient store;
    /**
     * The main screen under test, set by firstStart() or restart(); until then every view helper
     * would fail.
     */
    CloudDiskSlidingActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Before
    public void process() throws Exception {
        AppHost.newProcess();
        // Made after newProcess(), because the client is bound to the Application of the current
        // process.
        store = new BaiduPCSClient(AppHost.app, OAuthLogin.ACCESS_TOKEN);
    }

    /** Puts a file with the given text into the store (under /apps/zte). */
    void put(String path, String text) throws Exception {
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // For example, put("j2/a.txt", "a") uploads to /apps/zte/j2/a.txt; the test fails at once
        // unless the store answers with error code 0.
        assertEquals(0, store.uploadFile(local.getPath(), "/apps/zte/" + path, null).status.errorCode);
    }

    /** The names the store holds in a folder under /apps/zte. */
    List<String> stored(String dir) {
        List<String> names = new ArrayList<String>();
        // Only the last path segment is kept: "/apps/zte/j7/keep.txt" gives "keep.txt". stored("")
        // lists /apps/zte itself.
        for (PcsFileEntry e : store.list("/apps/zte/" + dir, null, null).list)
            names.add(e.path.substring(e.path.lastIndexOf('/') + 1));
        return names;
    }

    void waitFor(final List<String> shown) {
        // The comparison includes order, so it also checks sorting; it polls until the list
        // matches or fails after AppHost.await's 30 s.
        await("list " + shown, () -> names(main).equals(shown));
    }

    View view(int id) {
        return main.findViewById(id);
    }

    /** Taps the row with this name, as a finger on the list does. */
    void tap(String name) {
        final ListView list = (ListView) view(R.id.file_list);
        // indexOf takes the first row with that name, and the assert makes a missing name fail
        // with the whole list in its message.
        int position = names(main).indexOf(name);
        assertTrue(name + " in " + names(main), position >= 0);
        await("the list laid out", () -> !list.isLayoutRequested());
        // Child views are indexed from the first visible row: position 5 with row 2 first on
        // screen is child 3. A row scrolled out of view has no child, so the adapter builds one
        // for the click.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null)
            row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** Opens the folder of this name and waits for what it shows. */
    void open(String name, String... shown) {
        tap(name);
        waitFor(Arrays.asList(shown));
    }

    void back() {
        // Only a key-up is sent, straight to onKeyUp. In a folder it goes up one level; in
        // multi-select it leaves that mode.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A button of the popup menu last shown (More of the normal or of the multi-select bar). */
    View menuItem(int id) {
        // The latest popup is read, so this must follow the click that showed it.
        PopupWindow popup = shadowOf(AppHost.app).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** A button of More on the multi-select bar. */
    View fileMenu(int item) {
        // btnMore exists only on the multi-select bar, so a row must be selected first.
        view(R.id.btnMore).performClick();
        return menuItem(item);
    }

    void more(int item) {
        // The search is limited to the normal bottom bar, so the More button of that bar is the
        // one clicked.
        view(R.id.file_list_normal_bottom_layout).findViewById(R.id.more_button).performClick();
        menuItem(item).performClick();
    }

    /** Multi-select from More, then ticks the rows of these names. */
    void select(String... names) {
        // In multi-select mode a tap ticks a row instead of opening it.
        more(R.id.multi_choice_button);
        for (String name : names)
            tap(name);
    }

    /** Types into the dialog on show and presses its OK button. */
    void answer(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText(text);
        AppHost.click(R.id.positive_btn);
    }

    /** The next start of the app, its network notice accepted. */
    void restart() {
        AppHost.launch();
        // On a later start the first dialog is the network notice; follow() then starts whatever
        // the app asks for until the main screen is on top.
        AppHost.click(R.id.positive_btn);
        main = AppHost.follow(CloudDiskSlidingActivity.class);
    }

    @Test
    public void browseOpensFoldersGoesBackRefreshesAndStartsFromTheCache() throws Exception {
        put("j2/a.txt", "a");
        store.makeDir("/apps/zte/j2/empty");
        main = AppHost.firstStart();
        assertTrue(stored("").containsAll(Arrays.asList("My Albums", "My Notes", "My Received Files")));
        open("j2", "empty", "a.txt");
        tap("empty");
        // Opening a folder with nothing in it shows the empty view instead of rows.
        await("empty view", () -> view(R.id.folder_empty).getVisibility() == View.VISIBLE);
        back();
        waitFor(Arrays.asList("empty", "a.txt"));
        put("j2/b.txt", "b");
        // b.txt was added behind the app's back, so only a refresh from More brings it onto the
        // list.
        more(R.id.refresh_button);
        waitFor(Arrays.asList("empty", "a.txt", "b.txt"));

        // The next start, with no network, shows the listing kept in the database.
        AppHost.newProcess();
        // The mobile network is reported as disconnected, so the restart cannot list from the
        // server and must show j2 from the database.
        shadowOf(AppHost.app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
        restart();
        assertTrue(names(main).contains("j2"));
    }

    @Test
    public void sortFromMoreIsKeptAcrossStarts() throws Exception {
        put("j3/b.txt", "bb");
        put("j3/a.txt", "aaaa");
        put("j3/c.txt", "c");
        store.makeDir("/apps/zte/j3/z");
        main = AppHost.firstStart();
        tap("j3");
        more(R.id.sort_button);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list_view)).performItemClick(null, 5, 5);
        waitFor(Arrays.asList("z", "a.txt", "b.txt", "c.txt"));
        more(R.id.sort_button);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list_view)).performItemClick(null, 1, 1);
        waitFor(Arrays.asList("z", "c.txt", "b.txt", "a.txt"));

        AppHost.newProcess();
        restart();
        // After a new process, opening j3 shows the second order again, so the sort choice was
        // stored rather than held in memory.
        open("j3", "z", "c.txt", "b.txt", "a.txt");
    }

    @Test
    public void searchListsCachedNamesHoldingTheTextAndClearRestores() throws Exception {
        put("j4/report.txt", "r");
        put("j4/notes.txt", "n");
        main = AppHost.firstStart();
        List<String> root = names(main);
        view(R.id.search_button).performClick();
        ((EditText) view(R.id.search_file_edit_text)).setText("repo");
        // No wait is needed: the filter is applied while the text is set, using the names already
        // cached.
        assertEquals(Arrays.asList("report.txt"), names(main));
        view(R.id.clear_input_button).performClick();
        waitFor(root);
    }

    @Test
    public void anotherUsersCachedListingIsDroppedAtSignIn() throws Exception {
        // The account and an unused cached row of another user are written before launch, with the
        // disclaimer already accepted, so the first thing the app does is the sign-in.
        AccountApp.signIn(AppHost.app);
        AppPreferences.setShowDisclaimer(false);
        AppPreferences.resetLaunchProperty();
        CloudConfig before = new CloudConfig();
        before.userId = "another-user";
        before.accessToken = OAuthLogin.ACCESS_TOKEN;
        AccountDao.getInstance().insertAccount(before);
        PcsFileEntry theirs = new PcsFileEntry();
        theirs.path = "/apps/zte/theirs/theirs.txt";
        FileListDao.getInstance().insertFiles(Arrays.asList(theirs));
        AppHost.launch();
        AppHost.follow("the listing", () -> AppHost.current instanceof CloudDiskSlidingActivity
                && names(AppHost.current).contains("My Albums"));
        main = (CloudDiskSlidingActivity) AppHost.current;
        view(R.id.search_button).performClick();
        ((EditText) view(R.id.search_file_edit_text)).setText("theirs");
        // The search for "theirs" finds nothing, so that user's cached row is gone.
        assertEquals(Arrays.asList(), names(main));
    }

    @Test
    public void newFolderIsMadeOnTheServerAndEmptyOrTakenNamesAreRefused() throws Exception {
        // A file named note at the root makes the later folder "note" clash on the server.
        put("note", "n");
        main = AppHost.firstStart();
        View newDir = view(R.id.file_list_normal_bottom_layout).findViewById(R.id.new_dir_button);
        newDir.performClick();
        answer("j5");
        await("j5 shown", () -> names(main).contains("j5"));
        assertTrue(stored("").contains("j5"));

        newDir.performClick();
        answer("");
        // An empty name is refused with a toast, before anything is sent.
        assertEquals(main.getString(R.string.folder_empty), ShadowToast.getTextOfLatestToast());
        newDir.performClick();
        answer("j5");
        // A name already on the list is refused with a toast as well.
        assertEquals(main.getString(R.string.repeat_file_name_waring), ShadowToast.getTextOfLatestToast());

        // the screen left and opened again: the store refuses a folder named as its file, told by the screen shown alone
        AppHost.controllers.get(main).pause().stop().destroy();
        restart();
        int toasts = ShadowToast.shownToastCount();
        view(R.id.file_list_normal_bottom_layout).findViewById(R.id.new_dir_button).performClick();
        answer("note");
        await("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        // The count is taken right after the wait, so both new toasts must have appeared by the
        // time the first one shows.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void renameOneSelectedItem() throws Exception {
        put("j6/old/in.txt", "o");
        main = AppHost.firstStart();
        open("j6", "old");
        select("old");
        fileMenu(R.id.btnRename).performClick();
        answer("new");
        waitFor(Arrays.asList("new"));
        assertEquals(Arrays.asList("new"), stored("j6"));
        // The cached rows of what the folder held go with its old name.
        assertEquals(0, FileListDao.getInstance().queryFiles("parentpath", "/apps/zte/j6/old").size());
    }

    @Test
    public void deleteSeveralButNotTheSpecialFolders() throws Exception {
        put("j7/x.txt", "x");
        put("j7/y.txt", "y");
        put("j7/keep.txt", "k");
        main = AppHost.firstStart();
        select("My Albums");
        // A special folder cannot be deleted, so Delete is disabled once it is ticked.
        assertFalse(fileMenu(R.id.btnDelete).isEnabled());
        shadowOf(AppHost.app).getLatestPopupWindow().dismiss();
        // Back leaves multi-select here, so the taps that follow open folders instead of ticking
        // them.
        back();

        open("j7", "keep.txt", "x.txt", "y.txt");
        select("x.txt", "y.txt");
        fileMenu(R.id.btnDelete).performClick();
        AppHost.click(R.id.positive_btn);
        waitFor(Arrays.asList("keep.txt"));
        assertEquals(Arrays.asList("keep.txt"), stored("j7"));
        // Exactly one cached row stays under j7: keep.txt's.
        assertEquals(1, FileListDao.getInstance().queryFiles("parentpath", "/apps/zte/j7").size());
    }

    /** From j8/dst: Cut of src/b.txt, then the paste panel taken to dst. */
    void cutBToDst() {
        // This expects to start in j8/dst after the copy, which is why dst shows a.txt.
        back();
        open("src", "a.txt", "b.txt");
        select("b.txt");
        view(R.id.btnCut).performClick();
        // The paste panel stays up while moving from src to dst.
        back();
        open("dst", "a.txt");
    }

    @Test
    public void copyAndCutThroughThePastePanel() throws Exception {
        put("j8/src/a.txt", "a");
        put("j8/src/b.txt", "b");
        store.makeDir("/apps/zte/j8/dst");
        main = AppHost.firstStart();
        open("j8", "dst", "src");
        open("src", "a.txt", "b.txt");
        select("a.txt");
        view(R.id.btnCopy).performClick();
        back();
        waitFor(Arrays.asList("dst", "src"));
        // Opening dst with no names waits for an empty list, because nothing has been pasted yet.
        open("dst");
        // The panel's right button pastes, and a copy leaves src unchanged.
        view(R.id.rightButton).performClick();
        waitFor(Arrays.asList("a.txt"));
        assertEquals(Arrays.asList("a.txt", "b.txt"), stored("j8/src"));

        cutBToDst();
        // The left button cancels the cut: the panel closes and nothing moves on the server.
        view(R.id.leftButton).performClick();
        assertEquals(View.GONE, view(R.id.file_list_past_bottom_layout).getVisibility());
        assertEquals(Arrays.asList("a.txt"), stored("j8/dst"));

        cutBToDst();
        view(R.id.rightButton).performClick();
        waitFor(Arrays.asList("a.txt", "b.txt"));
        // This time the cut really moves b.txt: dst shows both files and src keeps only a.txt.
        assertEquals(Arrays.asList("a.txt"), stored("j8/src"));
    }

    @Test
    public void shareLinksOfTheSelectedFiles() throws Exception {
        put("j9/a.txt", "alpha");
        put("j9/b.txt", "beta");
        main = AppHost.firstStart();
        open("j9", "a.txt", "b.txt");
        select("a.txt", "b.txt");
        view(R.id.btnShare).performClick();
        // A one-element array lets the lambda hand the chooser intent back out of the wait.
        final Intent[] chooser = new Intent[1];
        await("the chooser", () -> (chooser[0] = shadowOf(AppHost.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The shared text holds one link per line, in selection order, inside the chooser's
        // wrapped intent.
        String[] links = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).split("\n");
        List<String> served = new ArrayList<String>();
        for (String link : links)
            try (InputStream in = new URL(link).openStream()) {
                served.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        assertEquals(Arrays.asList("alpha", "beta"), served);
    }
}
