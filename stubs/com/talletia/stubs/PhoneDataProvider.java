// Stand-in for the phone's own data providers the backup engine reads and writes (contacts, sms,
// mms, mms-sms, telephony, calendar, call_log, browser and second-browser bookmarks,
// settings/system, the alarm and notepad providers), which Robolectric does not have. One
// instance serves one authority from an in-memory SQLite database: the first path segment names
// the table, which is made on first use and gains a column for each new name inserted or projected
// (a projected one reads null until set, as the real providers answer; sms has its person and
// subject from the start, as a query of all its columns finds them there); a numeric
// last segment selects that _id. As the real providers do, it assigns ids itself, files sms in
// threads by address, gives each raw contact its own contact, serves sms/inbox|sent and
// mms/inbox|sent as boxes of sms and mms, mms/<id>/addr|part as rows of that message, and keeps
// part data in files (_data). Register it with
// Robolectric.buildContentProvider(PhoneDataProvider.class).create(authority).
package com.talletia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneDataProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The table a uri names, and the condition its path adds: {table, column, value}. */
    private String[] resolve(Uri uri) {
        List<String> path = new ArrayList<String>(uri.getPathSegments());
        String authority = uri.getAuthority();
        String id = !path.isEmpty() && path.get(path.size() - 1).matches("\\d+") ? path.remove(path.size() - 1) : null;
        String[] target = {path.isEmpty() ? authority : path.get(0), id == null ? null : "_id", id};
        if (path.size() == 2 && path.get(0).matches("\\d+")) {
            target = new String[] {path.get(1), path.get(1).equals("part") ? "mid" : "msg_id", path.get(0)};
        } else if (target[0].equals("inbox") || target[0].equals("sent")) {
            target = new String[] {authority, authority.equals("sms") ? "type" : "msg_box", target[0].equals("inbox") ? "1" : "2"};
        } else if (target[0].equals("contacts")) {
            target[0] = "raw_contacts";
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + target[0] + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + (target[0].equals("raw_contacts") ? ", deleted INTEGER DEFAULT 0, contact_id INTEGER)"
                : target[0].equals("groups") ? ", deleted INTEGER DEFAULT 0)"
                : target[0].equals("sms") ? ", person INTEGER, subject TEXT)" : ")"));
        return target;
    }

    /** Adds a column for each plain name not known yet, typed by its value in values where it has one. */
    private void addColumns(String table, Iterable<String> names, ContentValues values) {
        List<String> known = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (c.moveToNext()) {
            known.add(c.getString(1));
        }
        c.close();
        for (String key : names) {
            if (!known.contains(key) && key.matches("\\w+")) {
                Object value = values.get(key);
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\" "
                        + (value instanceof Number ? "INTEGER" : value instanceof byte[] ? "BLOB" : value instanceof String ? "TEXT" : ""));
            }
        }
    }

    private static String where(String[] target, String selection) {
        String own = target[1] == null ? null : target[1] + " = " + target[2];
        return own == null ? selection : selection == null ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] target = resolve(uri);
        if (projection != null) {
            addColumns(target[0], Arrays.asList(projection), new ContentValues());
        }
        return db.query("\"" + target[0] + "\"", projection, where(target, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = resolve(uri);
        ContentValues row = new ContentValues(values);
        row.remove("_id");
        if (target[1] != null && !target[1].equals("_id")) {
            row.put(target[1], target[2]);
        }
        if (target[0].equals("sms") && row.get("thread_id") == null) {
            row.put("thread_id", threadOf(row.getAsString("address")));
        }
        addColumns(target[0], row.keySet(), row);
        long id = db.insert("\"" + target[0] + "\"", null, row);
        if (id < 0) {
            return null;
        }
        if (target[0].equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
        }
        String base = "content://" + uri.getAuthority() + (target[0].equals(uri.getAuthority()) ? "" : "/" + target[0]);
        return ContentUris.withAppendedId(Uri.parse(base), id);
    }

    private long threadOf(String address) {
        ContentValues row = new ContentValues();
        row.put("address", address == null ? "" : address);
        db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        Cursor c = db.query("threads", new String[] {"_id"}, "address = ?", new String[] {row.getAsString("address")}, null, null, null);
        long id = c.moveToFirst() ? c.getLong(0) : db.insert("threads", null, row);
        c.close();
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] target = resolve(uri);
        addColumns(target[0], values.keySet(), values);
        return db.update("\"" + target[0] + "\"", values, where(target, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] target = resolve(uri);
        // Rows are removed at once, raw contacts included; the real contacts provider only marks a
        // raw contact deleted (deleted = 1) unless the caller is a sync adapter.
        return db.delete("\"" + target[0] + "\"", where(target, selection), args);
    }

    /** A row's data file; opening it for writing records it in the row's _data. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), "phone-data/" + uri.getAuthority() + uri.getPath());
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            update(uri, row, null, null);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the real contacts and telephony providers give a MIME type for each
        // uri they serve.
        return null;
    }
}
