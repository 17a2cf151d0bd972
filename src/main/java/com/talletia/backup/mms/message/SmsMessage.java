/*
 * Reads SMS rows from the Android SMS content provider for backup and writes them back for
 * restore. For backup, queryMessageIds collects row ids, and then getMessageId and loadMessage
 * fill the public fields for one row at a time. For restore, the caller fills those fields and
 * calls save, which skips a row that matches an existing message and inserts it otherwise. All
 * instances share static state: the column-support flags, a reused ContentValues and the
 * thread-refresh queue. The first successful insert probes whether the provider updates
 * conversation dates itself; if it does not, queued addresses are refreshed by inserting and
 * deleting dummy messages. Addresses still queued when a restore ends are refreshed only if
 * flushThreadUpdates is called.
 */
package com.talletia.backup.mms.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.logging.BackupUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class SmsMessage {

    /**
     * Every constructor call sets this from whether the provider accepts sub_id in a query
     * projection. Because it is static, the latest instance's check applies to all instances.
     */
    private static boolean subIdSupported = false;

    /**
     * Set the same way as subIdSupported, but for the sim_id column.
     */
    private static boolean simIdSupported = false;

    /**
     * Shared across instances and reused by every insertMessage call, which clears it before
     * filling it.
     */
    private static ContentValues values = null;

    /**
     * Row ids collected by queryMessageIds, newest first; only the first count entries are
     * meaningful.
     */
    private String[] idArray;

    private int count;

    /**
     * Addresses whose threads still need a refresh; duplicates are skipped, and reaching five
     * entries or the end of a restore triggers a flush.
     */
    private static List lisPendingThreadAddresses = new LinkedList();

    /**
     * Starts true and turns false only when the one-time probe sees the provider set the thread
     * date itself. While it is false, nothing is queued or flushed.
     */
    private static boolean bNeedUpdateThreadOurself = true;

    /**
     * Marks that the probe in queueThreadUpdate has run. It is static and nothing here resets it,
     * so the probe runs at most once per process.
     */
    private static boolean updateThreadOurselfed = false;

    private Context mContext;

    public String address;

    public String body;

    public String subscriptionId;

    public int read;

    /**
     * Stays -1 until readFromCursor parses the row's status column.
     */
    public int status = -1;

    public int type;

    public String subject;

    public int locked;

    /**
     * Holds the message date as yyyy/MM/dd HH:mm:ss in the default time zone. Because it only has
     * second precision, the millisecond part is lost on backup.
     */
    public String dateText;

    /**
     * Runs two provider queries on every construction to refresh the static column-support flags.
     */
    public SmsMessage(Context ctx) {
        mContext = ctx;
        subIdSupported = checkColumnExists("sub_id");
        simIdSupported = checkColumnExists("sim_id");
    }

    /**
     * Copies every _id from the cursor, in cursor order, into a new array, and count ends at the
     * number of rows visited. An empty cursor leaves both fields untouched.
     */
    private void loadMessageIds(Cursor c) {
        int count = c.getCount();
        if (c.moveToFirst()) {
            int i = 0;
            idArray = new String[count];
            do {
                int idColumnIndex = c.getColumnIndex("_id");
                String id = c.getString(idColumnIndex);
                idArray[i] = id;
                i++;
            } while (c.moveToNext());
            this.count = i;
        }
    }

    public static boolean isSubIdSupported(){
        return subIdSupported;
    }

    /**
     * Reads the thread_id of the just-inserted probe row, looks up that conversation through the
     * simple conversations URI and compares its date with the probe's insert date. Equal dates
     * clear the static flag. A missing row, a mismatch or an exception leaves the flag unchanged,
     * and the method returns the flag in every case.
     */
    private boolean needsThreadUpdate(long date, Uri insertUri) {
        Uri conversationUri = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor thread = null;
        Cursor probe = null;
        try {
            probe = contentResolver.query(insertUri, null, null, null, null);
            if (probe != null && probe.moveToFirst() && probe.getCount() > 0) {

                int index = probe.getColumnIndex("thread_id");
                String threadId = probe.getString(index);

                conversationUri = SmsThreadColumns.CONTENT_URI.buildUpon()
                        .appendQueryParameter("simple", "true").build();
                thread = contentResolver.query(conversationUri, null, "_id="
                        + threadId, null, null);
                if (thread != null && thread.moveToFirst() && thread.getCount() > 0) {
                    int dateIndex = thread.getColumnIndex("date");
                    long threadDate = thread.getLong(dateIndex);

                    // The provider already set the thread date, so no manual update is needed
                    if (threadDate == date) {
                        bNeedUpdateThreadOurself = false;
                    }
                } else {
                    return bNeedUpdateThreadOurself;
                }
            } else {
                return bNeedUpdateThreadOurself;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(probe);
            closeCursor(thread);
        }
        System.out.println("bNeedUpdateThreadOurself = " + bNeedUpdateThreadOurself);
        return bNeedUpdateThreadOurself;
    }

    public static boolean isSimIdSupported(){
        return simIdSupported;
    }

    /**
     * Fills the public fields from the first row only. read, status and locked are parsed from
     * their string values, so a null or non-numeric value throws, is logged and yields false, with
     * the fields before it already overwritten.
     */
    private boolean readFromCursor(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return false;
        }

        try {
            int addressIndex = cursor.getColumnIndex("address");
            address = cursor.getString(addressIndex);

            int bodyIndex = cursor.getColumnIndex("body");
            body = cursor.getString(bodyIndex);
            int readIndex = cursor.getColumnIndex("read");
            read = Integer.parseInt(cursor.getString(readIndex));

            subscriptionId = BackupUtils.getSimIdFromCursor(cursor, mContext);

            int statusIndex = cursor.getColumnIndex("status");
            status = Integer.parseInt(cursor.getString(statusIndex));

            int subjectIndex = cursor.getColumnIndex("subject");
            subject = cursor.getString(subjectIndex);

            int lockedIndex = cursor.getColumnIndex("locked");
            locked = Integer.parseInt(cursor.getString(lockedIndex));

            int dateIndex = cursor.getColumnIndex("date");
            String strDate = cursor.getString(dateIndex);
            // The date column holds epoch milliseconds and is trimmed before parsing. Formatting
            // to seconds drops the milliseconds, which is why buildMatchSelection matches a 999 ms
            // window.
            long millis = Long.parseLong(strDate.trim());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateText = dateFormat.format(new Date(millis));
            return true;
        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        }
        return false;
    }

    private static void closeCursor(Cursor cur) {
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Reports true whenever the projection query does not throw, even when it returns null. Any
     * exception, such as one for an unknown column, gives false.
     */
    private boolean checkColumnExists(String columnName) {
        Cursor cur = null;
        try {
            Uri currentMsgUri = Uri.parse("content://sms/");
            String[] projection = new String[] {
                columnName
            };
            cur = mContext.getContentResolver().query(currentMsgUri, projection, null, null, null);
        } catch (Exception ex) {
            return false;
        } finally {
            closeCursor(cur);

        }
        return true;
    }

    private String threadAddress = null;

    /**
     * Counts the rows of the given URI that belong to a thread, limited to threadAddress through a
     * bound argument when that is set. A null cursor or any exception gives 0.
     */
    private int countMessages(String uri) {
        String selection = "thread_id is not null";
        String[] selectionArgs = null;
        if (this.threadAddress != null) {
            selection += " AND address = ?";
            selectionArgs = new String[] {
                this.threadAddress
            };
        }
        Cursor cur = null;
        try {
            Uri currentMsgUri = Uri.parse(uri);
            cur = mContext.getContentResolver().query(currentMsgUri, null, selection, selectionArgs,
                    "date desc");
            return cur != null ? cur.getCount() : 0;
        } catch (Exception ex) {
            Log.d("MessageSms", "exception:" + ex.getMessage());
        } finally {
            closeCursor(cur);
        }
        return 0;
    }

    /**
     * On the first call only, inserts a probe message dated one second in the past and checks it
     * with needsThreadUpdate. The finally block then deletes it, so a probe that was inserted is
     * removed even if the check throws.
     */
    private void queueThreadUpdate(final String aNumber) {
        if (!updateThreadOurselfed) {
            updateThreadOurselfed = true;
            // Insert a probe message once to learn whether the provider updates thread dates itself
            ContentValues values = new ContentValues();
            String magicNumber = "20101110118764";
            values.put("address", magicNumber);
            values.put("read", 1);
            values.put("type", 1);
            values.put("body", "b");
            Long currentTime = System.currentTimeMillis() - 1000;
            values.put("date", currentTime);
            Uri insertUri = mContext.getContentResolver().insert(Uri.parse("content://sms/"),
                    values);
            if (insertUri != null) {
                try {
                    needsThreadUpdate(currentTime, insertUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    System.out.println("SMS: bNeedUpdateThreadOurself: " + bNeedUpdateThreadOurself);
                    mContext.getContentResolver().delete(insertUri, null, null);
                }
            }
        }

        // After the probe, nothing is queued if the provider handles thread dates or the address
        // is null.
        if (!bNeedUpdateThreadOurself || aNumber == null) {
            return;
        }

        // This linear scan keeps the queue free of duplicate addresses.
        Iterator it = lisPendingThreadAddresses.iterator();
        boolean bExist = false;
        while (it.hasNext()) {
            String string = (String) it.next();
            if (string.equals(aNumber)) {
                bExist = true;
                break;
            }
        }

        if (!bExist) {
            lisPendingThreadAddresses.add(aNumber);

            // Sizes 1 to 4 wait in the queue; the fifth distinct address makes the size 5, which
            // flushes and empties the list.
            if (lisPendingThreadAddresses.size() > 4) {
                flushThreadUpdates();
            }
        }
    }

    /**
     * Builds the row from the public fields in the shared values object and inserts it into the
     * SMS store. It returns 8193 when the provider returns a row URI and 8196 on
     * SQLiteFullException. It returns 8194 for a null URI or any other exception, including a
     * dateText that cannot be parsed.
     */
    private int insertMessage() {
        int result = 8194;
        Uri resultUri = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if (values == null) {
                values = new ContentValues();
            }
            values.clear();
            values.put("address", address);
            values.put("type", String.valueOf(type));
            values.put("read", String.valueOf(read));
            // Converts the stored subscription id for this device and writes it back into the
            // field, so the field changes even if the insert later fails.
            subscriptionId = BackupUtils.convertSimIdString(subscriptionId, mContext);
            if (subIdSupported) {
                values.put("sub_id", String.valueOf(subscriptionId));
            }
            if (simIdSupported) {
                values.put("sim_id", String.valueOf(subscriptionId));
            }
            values.put("body", body);
            // dateText is parsed back to epoch milliseconds in the default time zone, so restoring
            // in another zone shifts the stored time.
            values.put("date", String.valueOf(format.parse(dateText).getTime()));
            values.put("subject", subject);
            values.put("locked", String.valueOf(locked));
            // Restored rows are always marked as seen.
            values.put("seen", "1");

            Uri currentMsgUri = Uri.parse("content://sms/");
            resultUri = mContext.getContentResolver().insert(currentMsgUri, values);
            if (resultUri != null) {
                // Only a successful insert queues its address for a thread refresh.
                queueThreadUpdate(address);
                result = 8193;
            }
        } catch (SQLiteFullException ex) {
            ex.printStackTrace();
            result = 8196;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Refreshes the thread of each queued address by inserting a dummy message dated now and
     * deleting it at once, then empties the queue. Returns at once when the probe found that the
     * provider handles thread dates.
     */
    public final void flushThreadUpdates() {
        if (!bNeedUpdateThreadOurself) {
            return;
        }
        if (lisPendingThreadAddresses.size() > 0) {
            System.out.println("SMS: updateThreadsByList size: " + lisPendingThreadAddresses.size());
            try {
                // Insert and delete a dummy message per address so its thread gets refreshed
                ContentValues cv = new ContentValues();
                cv.put("read", 1);
                cv.put("type", 1);
                cv.put("body", "b");
                cv.put("date", System.currentTimeMillis());
                Iterator it = lisPendingThreadAddresses.iterator();
                while (it.hasNext()) {
                    String addr = (String) it.next();
                    cv.put("address", addr);
                    Uri insertUri = mContext.getContentResolver().insert(
                            Uri.parse("content://sms/"), cv);
                    if (insertUri != null) {
                        mContext.getContentResolver().delete(insertUri, null, null);
                    }
                }
            } catch (Exception ex) {
                // An exception ends the loop early, and the clear below still drops the addresses
                // not yet handled.
                Log.d("MessageSms", ex.getMessage());
            }
            lisPendingThreadAddresses.clear();
        }
    }

    /**
     * True when at least one row matches buildMatchSelection. A query exception is logged and
     * treated as no match, so save then inserts.
     */
    private boolean messageExists() {
        Cursor cursor = null;
        try {
            Uri currentMsgUri = Uri.parse("content://sms/");
            cursor = mContext.getContentResolver().query(currentMsgUri, null, buildMatchSelection(),
                    null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            Log.e("MessageSms", ex.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Builds a raw SQL selection that matches type, the one-second date window from dateText,
     * body, subject and address. Single quotes in body, subject and address are doubled so the
     * literals stay intact. A null or empty body or subject matches either NULL or an empty
     * string.
     */
    private String buildMatchSelection() {
        String result = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // type is compared as a quoted string literal.
            result += "type ='" + String.valueOf(type) + "'" + " AND ";
            // Example: 2023/11/14 22:13:20 gives date >= 1700000000000 AND date <= 1700000000999 in
            // the device's time zone.
            result += "date >= " + String.valueOf(format.parse(dateText).getTime())
                    + " AND "
                    + "date <= " + String.valueOf(format.parse
                            (dateText).getTime() + 999) + " AND ";
            if (body != null && body.length() > 0) {
                result += "body='" + body.replace("'", "''") + "'";
            } else {
                result += "(body is null OR body=\"\")";

            }
            result += " AND ";
            if (subject != null && subject.length() > 0) {
                result += "subject='" + subject.replace("'", "''") + "'";
            } else {
                result += "(subject is null OR subject=\"\")";
            }

            result += " AND ";
            // String.valueOf turns a null address into the text null before it is quoted.
            result += "address = '" + String.valueOf(address).replace("'", "''") + "'";

        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        }
        return result;
    }

    /**
     * Loads the ids of the URI's threaded rows, newest first, and returns how many there are. An
     * empty or null result resets count and idArray. An exception leaves both as they were and
     * returns the old count.
     */
    public final int queryMessageIds(String uri) {
        String[] projection = new String[] {
                "_id", "address", "person",
                "body"
        };
        String selection = "thread_id is not null";
        String[] selectionArgs = null;
        if (this.threadAddress != null) {
            selection += " AND address = ?";
            selectionArgs = new String[] {
                this.threadAddress
            };
        }
        Cursor cur = null;
        try {
            Uri currentMsgUri = Uri.parse(uri);
            cur = mContext.getContentResolver().query(currentMsgUri, projection, selection,
                    selectionArgs, "date desc");
            if (cur == null || cur.getCount() == 0) {
                this.count = 0;
                this.idArray = null;
            } else {
                loadMessageIds(cur);
            }
        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        } finally {
            closeCursor(cur);
        }

        return this.count;
    }

    public final String getMessageId(int index) {
        // Valid indexes run from 0 to count - 1; any other index logs and returns null.
        if (index >= this.count || index < 0) {
            Log.d("MessageSms", "index arrange error");
            return null;
        }
        return this.idArray[index];
    }

    /**
     * Selects the row whose _id equals id and reads it into the public fields. Returns false when
     * no row matches, a field fails to parse or the query throws.
     */
    public final boolean loadMessage(String uri, int id) {
        String selection = "_id = " + id;
        Cursor cur = null;
        try {
            Uri currentMsgUri = Uri.parse(uri);
            cur = mContext.getContentResolver().query(currentMsgUri, null, selection, null,
                    "date desc");
            return readFromCursor(cur);
        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        } finally {
            closeCursor(cur);
        }
        return false;
    }

    /**
     * Returns the thread_id of the SMS row with the given id, or null when there is no such row or
     * the query throws.
     */
    public final String getThreadId(final String messageId) {
        String selection = "_id = ?";
        String[] selectionArgs = {
            messageId
        };
        String[] projection = {
            "thread_id"
        };
        Cursor cur = null;
        try {
            Uri currentMsgUri = Uri.parse("content://sms/");
            cur = mContext.getContentResolver().query(currentMsgUri, projection, selection,
                    selectionArgs, null);
            return cur != null && cur.moveToFirst() ? cur.getString(cur.getColumnIndex
                    ("thread_id")) : null;
        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        } finally {
            closeCursor(cur);
        }
        return null;
    }

    /**
     * Handles one message on restore. An existing match returns 8193 without writing anything,
     * which is the same code insertMessage returns for a new row, so a skipped duplicate and an
     * insert look alike to the caller. Any exception gives 8194.
     */
    public final int save() {
        int savedStatus;
        try {
            if (messageExists()) {
                savedStatus = 8193;
            } else {
                savedStatus = insertMessage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            savedStatus = 8194;
        }

        return savedStatus;
    }

    /**
     * delete message by message ID
     *
     * @param msgId message ID
     * @return Boolean true:success, false:failed
     */
    public final Boolean deleteById(String msgId) {
        boolean bRet = false;
        Cursor csr = null;
        try {
            Uri uri = Uri.parse("content://sms/");
            String[] projection = {
                "thread_id"
            };
            String selection = "_id = ?";
            String[] selectionArgs = {
                msgId
            };
            csr = mContext.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (csr != null && csr.moveToFirst()) {
                do {
                    mContext.getContentResolver().delete(
                            uri.buildUpon().appendPath(msgId).build(), null, null);
                } while (csr.moveToNext());
                bRet = true;
            }
        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        } finally {
            closeCursor(csr);
        }
        return bRet;
    }

    /**
     * Inserts a minimal row with address, type, body and read set to 1, using a local values
     * object instead of the shared one. Returns the new row's id parsed from the returned URI, or
     * null on a null URI or any exception. No date, duplicate check or thread queueing happens
     * here.
     */
    public final String insert2() {
        String sMsgId = null;
        try {

            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("type", String.valueOf(type));
            values.put("body", body);
            values.put("read", "1");
            Uri currentMsgUri = Uri.parse("content://sms/");
            Uri insertUri = mContext.getContentResolver().insert(currentMsgUri, values);
            if (insertUri != null) {
                sMsgId = String.valueOf(ContentUris.parseId(insertUri));
            }
        } catch (SQLiteFullException ex) {
            Log.d("MessageSms", ex.getMessage());
        } catch (Exception ex) {
            Log.d("MessageSms", ex.getMessage());
        }
        return sMsgId;
    }

    /**
     * get total size of sms
     */
    public final long getBackupSize() {
        // Only inbox and sent rows are counted.
        int records = countMessages("content://sms/inbox") + countMessages("content://sms/sent");
        Log.d("backup", "getSmsMessageCount " + records);
        // Estimates 2 KiB per message plus a fixed 524288 bytes when any messages exist. For
        // example, 10 messages give 20480 + 524288 = 544768, and zero messages give 0.
        long recordsSize = records * 2 * 1024;
        return records > 0 ? recordsSize + 524288 : 0;
    }

    public final int getTotalCount() {
        // Gives the same inbox plus sent total that getBackupSize bases its estimate on.
        return countMessages("content://sms/inbox") + countMessages("content://sms/sent");
    }
}
