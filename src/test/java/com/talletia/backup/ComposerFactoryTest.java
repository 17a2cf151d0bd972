/*
 * Takes each backup type through ComposerFactory under Robolectric, one run per row of types, with
 * PhoneDataProvider registered under every authority the composers query. The main test seeds
 * provider rows, backs up into root, writes and reloads the backup record, clears the data,
 * restores and checks the rows, then, for types with a module file, restores again from a zip
 * holding only that file. Other tests cover cancelling, restoring with nothing backed up and
 * type-specific cases, returning early for other types. seed, clear and check each switch on the
 * type and must stay in step.
 */
package com.talletia.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.manager.BackupRecordManager;
import com.talletia.backup.notify.BackupListener;
import com.talletia.stubs.Collector;
import com.talletia.stubs.PhoneDataProvider;
import com.talletia.stubs.RootHelperStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J28: each type through ComposerFactory against the phone-data stand-ins: items in, backup,
 * record (backup.xml read back), clear, restore from the folder and, where the composer takes one,
 * from a .zip, and the items found again.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class, shadows = ComposerFactoryTest.Wallpapers.class)
public class ComposerFactoryTest {
    /**
     * Base uris extended with table names in seed, clear and check; each authority is registered
     * in setUp.
     */
    static final String CONTACTS = "content://com.android.contacts/", CAL = "content://com.android.calendar/",
            UME = "content://com.ume.browser.bookmark/bookmarks", ALARM = "content://talletia.com.cn.alarmclock/alarm",
            NOTES = "content://talletia.com.cn.provider.NotePad/notes", SETTINGS = "content://settings/system";

    /** Data rows of the contact: mimetype and two columns with their values. */
    static final String[][] CONTACT = {{StructuredName.CONTENT_ITEM_TYPE, "data1", "张三", "data3", "张"},
        {Phone.CONTENT_ITEM_TYPE, "data1", "13800000000", "data2", "2"}, {Email.CONTENT_ITEM_TYPE, "data1", "zs@example.com", "data2", "2"},
        {StructuredPostal.CONTENT_ITEM_TYPE, "data4", "1 Road", "data7", "Beijing"}, {Organization.CONTENT_ITEM_TYPE, "data1", "ACME", "data4", "Engineer"},
        {Event.CONTENT_ITEM_TYPE, "data1", "1990-05-01", "data2", "3"}, {Note.CONTENT_ITEM_TYPE, "data1", "met at school", "data1", "met at school"},
        {Website.CONTENT_ITEM_TYPE, "data1", "http://zs.example/", "data1", "http://zs.example/"}, {Nickname.CONTENT_ITEM_TYPE, "data1", "Sam", "data1", "Sam"}};

    /** The wallpaper service: Robolectric's own shadow does not load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static, so every WallpaperManager shadow and clear share it as the one device wallpaper
         * across backup and restore.
         */
        static Bitmap current;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            // Null is what the platform returns when no live wallpaper is set.
            return null;
        }

        @Implementation
        protected Drawable getDrawable() {
            // Wraps whatever is current, so a backup reads the seeded bitmap and check compares
            // what the restore set.
            return new BitmapDrawable(null, current);
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            // Keeps an immutable copy, so later changes the caller makes to its bitmap do not
            // alter the stored wallpaper.
            current = bitmap.copy(bitmap.getConfig(), false);
        }
    }

    /**
     * Each row feeds the constructor; null in the last two columns means no zip restore. FAVORITES
     * records 12 because the seeded wallpaper is 4 by 3 pixels, and ZTEBROWSER seeds three rows
     * but records 2.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> types() {
        // type, recorded count, file in the module folder, its entry in a restore zip
        return Arrays.asList(new Object[][] {
            {BackupType.PHONEBOOK, 1, null, null}, {BackupType.SMS, 2, null, null}, {BackupType.MMS, 1, null, null},
            {BackupType.CALENDAR, 1, null, null}, {BackupType.CALLHISTORY, 1, "CallHistory/CallHistory.db", "callHistory/CallHistory.db"},
            {BackupType.BROWSER, 1, "Browser/bookmark.db", "browser/bookmark.db"}, {BackupType.ZTEBROWSER, 2, null, null},
            // settings and the wallpaper record a size (settings.db bytes, wallpaper pixels)
            {BackupType.SETTINGS, 0, "Setting/settings.db", "settings/settings.db"},
            {BackupType.ALARM, 1, "Alarm/alarm.db", "alarms/alarm.db"}, {BackupType.NOTES, 1, "Note/note.db", "notes/note.db"},
            {BackupType.FAVORITES, 12, "Desktop/wallpaper.png", "desktop/wallpaper.png"}, {BackupType.APPS, 0, null, null}});
    }

    private final BackupType type;
    /**
     * Expected from BackupUtils.getCategoryCount after the record is written and loaded back.
     */
    private final int recorded;
    /**
     * Zip entry names differ in case from folder names, e.g. CallHistory/CallHistory.db in the
     * folder goes into the zip as callHistory/CallHistory.db.
     */
    private final String file, zipEntry;
    private Application app;
    private ContentResolver cr;
    /**
     * Backup target and the default restore source.
     */
    private String root;
    /**
     * The seeded FAVORITES bitmap, kept for comparison after restore.
     */
    private Bitmap wallpaper;
    /**
     * Payload written as app data and as MMS part data, then compared byte for byte after restore.
     */
    private final byte[] bytes = {1, 2, 3, 4, 5};

    public ComposerFactoryTest(BackupType type, int recorded, String file, String zipEntry) {
        this.type = type;
        this.recorded = recorded;
        this.file = file;
        this.zipEntry = zipEntry;
    }

    @Before
    public void setUp() throws Exception {
        // ComposerFactory reports its use to the statistics collector
        System.setProperty("collector.host", Collector.start());
        // BackupUtils asks once, on loading, whether the root helper is there
        System.setProperty("roothelper.port", String.valueOf(RootHelperStub.start()));
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // the phone's own backup folder, where the app backup also keeps its apks
        root = new File(Environment.getExternalStorageDirectory(), "ZTE/BackUp").getPath();
        // Each authority gets its own PhoneDataProvider, so a composer finds a provider whichever
        // uri it queries.
        for (String authority : new String[] {"com.android.contacts", "sms", "mms", "mms-sms", "telephony", "com.android.calendar",
                "call_log", "browser", "com.ume.browser.bookmark", "settings", "talletia.com.cn.alarmclock", "talletia.com.cn.provider.NotePad"}) {
            Robolectric.buildContentProvider(PhoneDataProvider.class).create(authority);
        }
    }

    @Test
    public void backsUpAndRestores() throws Exception {
        seed();
        // A one-element array lets the anonymous listener count onFinish calls.
        int[] items = {0};
        BackupComposer backup = ComposerFactory.createBackupComposer(type, app, root);
        backup.setListener(listener(items));
        backup.prepare();
        assertEquals(8193, backup.execute());
        // At least one onFinish must have fired during execute.
        assertTrue(items[0] > 0);

        BackupRecordManager record = BackupRecordManager.getInstance();
        // The record manager is a shared singleton, so it is reset before this type is applied.
        record.reset();
        record.applyItem(backup);
        assertTrue(record.backup(root));
        // Reset again so that load, not state left in memory, supplies the count checked next.
        record.reset();
        assertTrue(record.load(root));
        assertEquals(recorded, BackupUtils.getCategoryCount(type));

        clear();
        assertEquals(8193, restore(root));
        check();
        // Only types with a module file take this second pass.
        if (zipEntry != null) {
            File zip = new File(app.getCacheDir(), "restore.zip");
            // The zip holds just the one entry; try-with-resources closes it before the restore
            // opens the file.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry(zipEntry));
                out.write(Files.readAllBytes(new File(root, file).toPath()));
            }
            // Cleared again so the zip restore is checked on its own.
            clear();
            assertEquals(8193, restore(zip.getPath()));
            check();
        }
    }

    @Test
    public void cancelledBackupStops() throws Exception {
        seed();
        BackupComposer backup = ComposerFactory.createBackupComposer(type, app, root);
        backup.setListener(listener(new int[1]));
        backup.prepare();
        // Cancel comes after prepare and before execute, so execute must return 8195 instead of
        // 8193.
        backup.cancel();
        assertEquals(8195, backup.execute());
    }

    @Test
    public void restoreWithoutBackupFindsNoData() {
        // the app restore finds no apk and so has nothing to do
        assertEquals(type == BackupType.APPS ? 8193 : 8197, restore(root));
    }

    @Test
    public void mmsSenderIsNotCarriedOver() throws Exception {
        if (type != BackupType.MMS) {
            return;
        }
        seed();
        // an older received message without a sender row, backed up after the one with a sender
        put("content://mms", "msg_box", 1, "m_type", 132, "date", 1600000000L, "read", 1, "locked", 0, "tr_id", "T2", "thread_id", 1);
        assertEquals(8193, backup().execute());
        // The backup's MMS output is read back as UTF-8 text.
        String vmsg = new String(Files.readAllBytes(new File(root, "Mms/mms.vmsg").toPath()), "UTF-8");
        // Splitting on the sender yields 2 pieces only when TEL:10010 appears once; had it been
        // copied to the T2 message there would be 3.
        assertEquals(2, vmsg.split("TEL:10010").length);
    }

    @Test
    public void mmsPartKeepsDataBesideText() throws Exception {
        if (type != BackupType.MMS) {
            return;
        }
        seed();
        // Finds the seeded T1 message to attach a second part to.
        String mms = value("content://mms", "_id", "tr_id = 'T1'");
        // The new part carries both a text column and binary data written through its own uri.
        long part = put("content://mms/" + mms + "/part", "seq", 1, "ct", "image/png", "cid", "<i>", "text", "pic");
        try (OutputStream out = cr.openOutputStream(Uri.parse("content://mms/part/" + part))) {
            out.write(bytes);
        }
        assertEquals(8193, backup().execute());
        clear();
        assertEquals(8193, restore(root));
        // After restore, the part's _data column names a file whose bytes must equal the payload,
        // so keeping the text did not drop the data.
        assertArrayEquals(bytes, Files.readAllBytes(new File(value("content://mms/part", "_data", "cid = '<i>'")).toPath()));
    }

    @Test
    public void calendarKeepsTimeBeforeClocksGoForward() throws Exception {
        if (type != BackupType.CALENDAR) {
            return;
        }
        seed();
        // 21:30 to 22:30 in New York on the evening before its clocks go forward
        put(CAL + "events", "calendar_id", 1, "title", "Dinner", "dtstart", 1710037800000L, "dtend", 1710041400000L,
                "eventTimezone", "America/New_York", "allDay", 0);
        assertEquals(8193, backup().execute());
        clear();
        assertEquals(8193, restore(root));
        // Both ends must come back unchanged: 1710041400000 minus 1710037800000 is 3600000 ms, the
        // hour the event spans.
        assertEquals(1, count(CAL + "events", "title = 'Dinner' AND dtstart = 1710037800000 AND dtend = 1710041400000"));
    }

    @Test
    public void contactsRestoreBesideUntitledGroup() throws Exception {
        if (type != BackupType.PHONEBOOK) {
            return;
        }
        seed();
        assertEquals(8193, backup().execute());
        clear();
        // An untitled group with null account exists when restore runs; check then requires the
        // membership to point at Friends, not at this group.
        put(CONTACTS + "groups", "title", null, "account_name", null, "account_type", null);
        assertEquals(8193, restore(root));
        check();
    }

    @Test
    public void cancelledContactRestoreWritesNothing() throws Exception {
        if (type != BackupType.PHONEBOOK) {
            return;
        }
        seed();
        assertEquals(8193, backup().execute());
        clear();
        BackupComposer restore = ComposerFactory.createRestoreComposer(type, app, root);
        restore.setListener(listener(new int[1]));
        restore.prepare();
        // the counting pass heeds no cancel, so a cancel during it is one made before it
        restore.cancel();
        assertEquals(8195, restore.execute());
        // The cancelled run must not have written any raw contact.
        assertEquals(0, count(CONTACTS + "raw_contacts", null));
    }

    @Test
    public void appSizeIsInBytes() throws Exception {
        if (type != BackupType.APPS) {
            return;
        }
        seed();
        // Length of the apk copied in seed, the value the backup size is compared against.
        long apk = new File(app.getFilesDir(), "base.apk").length();
        // the size is kept to a hundredth of a MB
        assertEquals(apk, backup().getTotalSize(), 11000);
    }

    /**
     * Builds and prepares a backup composer into root without executing it, so tests can execute
     * it or read its size.
     */
    private BackupComposer backup() {
        BackupComposer backup = ComposerFactory.createBackupComposer(type, app, root);
        backup.setListener(listener(new int[1]));
        backup.prepare();
        return backup;
    }

    /**
     * from may be the backup folder or a zip file; the result of execute is returned as is.
     */
    private int restore(String from) {
        BackupComposer restore = ComposerFactory.createRestoreComposer(type, app, from);
        restore.setListener(listener(new int[1]));
        restore.prepare();
        return restore.execute();
    }

    /**
     * Only onFinish counts into items[0]; start and progress are ignored.
     */
    private static BackupListener listener(final int[] items) {
        return new BackupListener() {
            public void onStart(BackupComposer composer) {
            }

            public void onProgress(int type, int result) {
            }

            public void onFinish(BackupComposer composer) {
                items[0]++;
            }
        };
    }

    /**
     * Pairs alternate key and value, so an even count is needed; Long and Integer keep their
     * types, null becomes an SQL null and anything else is stored as its string.
     */
    private long put(String uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String key = (String) pairs[i];
            if (value == null) {
                v.putNull(key);
            } else if (value instanceof Long) {
                v.put(key, (Long) value);
            } else if (value instanceof Integer) {
                v.put(key, (Integer) value);
            } else {
                v.put(key, value.toString());
            }
        }
        return Long.parseLong(cr.insert(Uri.parse(uri), v).getLastPathSegment());
    }

    private int count(String uri, String where, String... args) {
        Cursor c = cr.query(Uri.parse(uri), null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String value(String uri, String column, String where, String... args) {
        Cursor c = cr.query(Uri.parse(uri), new String[] {column}, where, args, null);
        // The first matching row's first column as text, or null when nothing matched.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private void seed() throws Exception {
        switch (type) {
            case PHONEBOOK:
                // The group id is kept so the membership row below can point at it.
                long group = put(CONTACTS + "groups", "title", "Friends", "account_name", null, "account_type", null);
                long raw = put(CONTACTS + "raw_contacts", "account_name", null, "account_type", null);
                for (String[] row : CONTACT) {
                    put(CONTACTS + "data", "raw_contact_id", raw, "mimetype", row[0], row[1], row[2], row[3], row[4]);
                }
                // data1 holds the group id, which check compares with the Friends group's _id
                // after restore.
                put(CONTACTS + "data", "raw_contact_id", raw, "mimetype", GroupMembership.CONTENT_ITEM_TYPE, "data1", group);
                break;
            case SMS:
                // Two messages differing in address, type and locked, matching the recorded SMS
                // count of 2.
                put("content://sms", "address", "10086", "body", "hello", "type", 1, "read", 1, "status", -1, "locked", 0, "date", 1700000000000L);
                put("content://sms", "address", "10010", "body", "bye", "type", 2, "read", 1, "status", -1, "locked", 1, "date", 1700000100000L);
                break;
            case MMS:
                // This date, 1700000000, is three digits shorter than the SMS dates, and check
                // matches that exact value.
                long mms = put("content://mms", "msg_box", 1, "m_type", 132, "date", 1700000000L, "read", 1, "locked", 0, "sub", "subj",
                        "ct_t", "application/vnd.wap.multipart.related", "ct_l", null, "m_cls", "personal", "v", 18, "m_size", 100,
                        "tr_id", "T1", "pri", 129, "rr", 129, "d_rpt", 129, "exp", null, "thread_id", 1);
                // Two address rows of types 137 and 151; check expects the 137 row with 10010 back
                // after restore.
                put("content://mms/" + mms + "/addr", "address", "10010", "type", 137);
                put("content://mms/" + mms + "/addr", "address", "+8613800000000", "type", 151);
                // Every part column is listed, nulls included, so each is present in the inserted
                // row.
                Object[] part = {"seq", 0, "ct", "text/plain", "name", null, "chset", 106, "cd", null, "fn", null, "cid", "<t>",
                        "cl", "t.txt", "ctt_s", null, "ctt_t", null, "text", "hi", "_data", null};
                put("content://mms/" + mms + "/part", part);
                break;
            case CALENDAR:
                put(CAL + "calendars", "name", "local", "calendar_access_level", 700);
                long event = put(CAL + "events", "calendar_id", 1, "title", "Meeting", "dtstart", 1704085200000L, "dtend", 1704088800000L,
                        "eventTimezone", TimeZone.getDefault().getID(), "eventLocation", "Room 1", "description", "Plan", "allDay", 0);
                // The reminder refers to the event's new id, and check finds it through the
                // restored event's id.
                put(CAL + "reminders", "event_id", event, "minutes", 10, "method", 1);
                break;
            case CALLHISTORY:
                put("content://call_log/calls", "number", "10086", "date", 1700000000000L, "duration", 30, "type", 1, "name", "CMCC");
                break;
            case BROWSER:
                put("content://browser/bookmarks", "title", "Example", "url", "http://example.com/", "bookmark", 1, "visits", 3, "date", 1L);
                break;
            case ZTEBROWSER:
                // One array is reused for three rows: index 1 is title, 3 url, 7 folder and 9
                // parent.
                Object[] row = {"title", "Bookmarks", "url", null, "url_hostname", null, "folder", 1, "parent", 0, "position", 0,
                        "deleted", 0, "version", 1, "created", 1L, "modified", 1L, "dirty", 0, "sort", 0};
                // The root folder Bookmarks, with parent 0, which clear leaves in place.
                put(UME, row);
                row[1] = "Work";
                row[9] = 1;
                // Work is a folder with parent 1; its new id goes into row[9] as an int, so the
                // next row keeps an Integer parent.
                row[9] = (int) put(UME, row);
                row[1] = "Doc";
                row[3] = "http://doc.example/";
                row[7] = 0;
                // Doc is a bookmark (folder 0) with a url and Work as parent; check requires that
                // link after restore.
                put(UME, row);
                break;
            case SETTINGS:
                put(SETTINGS, "name", "screen_off_timeout", "value", "60000");
                put(SETTINGS, "name", "speed_number1", "value", "123");
                break;
            case ALARM:
                put(ALARM, "hour", 7, "minutes", 30, "daysofweek", 31, "alarmtime", 0L, "enabled", 1, "vibrate", 1, "message", "Wake");
                break;
            case NOTES:
                put(NOTES, "title", "Shopping", "note", "milk", "created", 1L);
                break;
            case FAVORITES:
                // 4 by 3 gives the 12 pixels recorded for FAVORITES; one pixel is set so sameAs
                // can tell it from a blank bitmap.
                wallpaper = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
                wallpaper.setPixel(1, 2, 0xff336699);
                // Goes through the shadow's setBitmap, which stores a copy in Wallpapers.current.
                WallpaperManager.getInstance(app).setBitmap(wallpaper);
                break;
            case APPS:
                // the app's own apk, kept under the data folder that the root helper backs up
                File apk = new File(app.getFilesDir(), "base.apk");
                // Copying the running package's code file gives a real apk to back up.
                Files.copy(new File(app.getPackageCodePath()).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // App data lives under RootHelperStub.phone in a data/data path, with state.txt as
                // a known file to compare after restore.
                File data = new File(RootHelperStub.phone, "data/data/" + app.getPackageName());
                new File(data, "files").mkdirs();
                Files.write(new File(data, "files/state.txt").toPath(), bytes);
                PackageInfo info = new PackageInfo();
                info.packageName = app.getPackageName();
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                // Points the installed package at the copy whose length appSizeIsInBytes compares.
                info.applicationInfo.publicSourceDir = apk.getPath();
                info.applicationInfo.dataDir = "/data/data/" + info.packageName;
                org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                break;
            default:
                break;
        }
    }

    private void clear() {
        String[] uris;
        switch (type) {
            // Groups are deleted too, so restore must recreate Friends and point the membership at
            // its new id.
            case PHONEBOOK: uris = new String[] {CONTACTS + "data", CONTACTS + "raw_contacts", CONTACTS + "groups"}; break;
            case SMS: uris = new String[] {"content://sms"}; break;
            case MMS: uris = new String[] {"content://mms", "content://mms/addr", "content://mms/part"}; break;
            case CALENDAR: uris = new String[] {CAL + "events", CAL + "reminders"}; break;
            case CALLHISTORY: uris = new String[] {"content://call_log/calls"}; break;
            case BROWSER: uris = new String[] {"content://browser/bookmarks"}; break;
            // Removes every row except the Bookmarks root, so restore must rebuild Work and Doc
            // under it.
            case ZTEBROWSER: cr.delete(Uri.parse(UME), "title != 'Bookmarks'", null); return;
            case SETTINGS: uris = new String[] {SETTINGS}; break;
            case ALARM: uris = new String[] {ALARM}; break;
            case NOTES: uris = new String[] {NOTES}; break;
            // A blank 1 by 1 bitmap replaces the wallpaper, so sameAs in check passes only once
            // restore sets it back.
            case FAVORITES: Wallpapers.current = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); return;
            // Among the parameters only APPS lands here: the helper's install list and the data
            // file are removed, so restore must bring back both.
            default:
                RootHelperStub.installed.clear();
                new File(RootHelperStub.phone, "data/data/" + app.getPackageName() + "/files/state.txt").delete();
                return;
        }
        for (String uri : uris) {
            cr.delete(Uri.parse(uri), null, null);
        }
    }

    private void check() throws Exception {
        switch (type) {
            case PHONEBOOK:
                for (String[] row : CONTACT) {
                    // Each CONTACT row must exist exactly once with both column values; rows that
                    // repeat one column, like Note, still match a single field.
                    assertEquals(row[0], 1, count(CONTACTS + "data", "mimetype = ? AND " + row[1] + " = ? AND " + row[3] + " = ?", row[0], row[2], row[4]));
                }
                // The membership's data1 must equal the restored Friends group's _id, which can
                // differ from the id given at seed time.
                assertEquals(value(CONTACTS + "groups", "_id", "title = 'Friends'"),
                        value(CONTACTS + "data", "data1", "mimetype = ?", GroupMembership.CONTENT_ITEM_TYPE));
                break;
            case SMS:
                assertEquals(1, count("content://sms", "body = 'hello' AND type = 1 AND address = '10086' AND date = 1700000000000"));
                assertEquals(1, count("content://sms", "body = 'bye' AND type = 2 AND address = '10010' AND locked = 1"));
                break;
            case MMS:
                // Finds the restored T1 by its fields; its new _id is used for the addr and part
                // queries.
                String id = value("content://mms", "_id", "tr_id = 'T1' AND msg_box = 1 AND date = 1700000000 AND sub = 'subj'");
                // a received message keeps its sender
                assertEquals(1, count("content://mms/" + id + "/addr", "address = '10010' AND type = 137"));
                assertEquals("hi", value("content://mms/" + id + "/part", "text", "ct = 'text/plain' AND cid = '<t>'"));
                break;
            case CALENDAR:
                String event = value(CAL + "events", "_id", "title = 'Meeting' AND dtstart = 1704085200000 AND dtend = 1704088800000 AND eventLocation = 'Room 1'");
                // The reminder must hang off the restored event's id and keep its 10 minutes.
                assertEquals("10", value(CAL + "reminders", "minutes", "event_id = ?", event));
                break;
            case CALLHISTORY:
                assertEquals(1, count("content://call_log/calls", "number = '10086' AND duration = 30 AND type = 1"));
                break;
            case BROWSER:
                assertEquals(1, count("content://browser/bookmarks", "title = 'Example' AND url = 'http://example.com/'"));
                break;
            case ZTEBROWSER:
                // Doc's parent must be the restored Work row's _id, not the id it had when seeded.
                assertEquals(value(UME, "_id", "title = 'Work'"), value(UME, "parent", "title = 'Doc' AND url = 'http://doc.example/'"));
                break;
            case SETTINGS:
                assertEquals("60000", value(SETTINGS, "value", "name = 'screen_off_timeout'"));
                assertEquals("123", value(SETTINGS, "value", "name = 'speed_number1'"));
                break;
            case ALARM:
                assertEquals(1, count(ALARM, "hour = 7 AND minutes = 30 AND message = 'Wake'"));
                break;
            case NOTES:
                assertEquals(1, count(NOTES, "title = 'Shopping' AND note = 'milk'"));
                break;
            case FAVORITES:
                // Compares pixels with the seeded bitmap, the one set pixel included.
                assertTrue(wallpaper.sameAs(Wallpapers.current));
                break;
            default:
                // the root helper installs the apk kept in the backup, then unpacks the app's data
                assertTrue(RootHelperStub.installed.contains(new File(root, "App/" + app.getPackageName() + ".apk").getPath()));
                assertArrayEquals(bytes, Files.readAllBytes(new File(RootHelperStub.phone, "data/data/" + app.getPackageName() + "/files/state.txt").toPath()));
        }
    }
}
