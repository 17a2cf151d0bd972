/*
 * Holds content URIs for conversation threads. CONTENT_URI appends conversations to the combined
 * MMS-SMS provider URI, and OBSOLETE_THREADS_URI appends obsolete to it; SmsMessage queries
 * CONTENT_URI when checking thread dates.
 */
package com.talletia.backup.mms.message;

import android.net.Uri;
import android.provider.Telephony.MmsSms;

/**
 * Content URIs for SMS/MMS conversation threads.
 */
public final class SmsThreadColumns implements SmsColumns {
    private static final String[] ID_PROJECTION = {"_id"};

    private static final Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");

    public static final Uri CONTENT_URI = Uri.withAppendedPath(MmsSms.CONTENT_URI, "conversations");

    public static final Uri OBSOLETE_THREADS_URI = Uri.withAppendedPath(SmsThreadColumns.CONTENT_URI, "obsolete");
}
