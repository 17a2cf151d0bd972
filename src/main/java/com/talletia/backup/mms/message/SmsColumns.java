package com.talletia.backup.mms.message;

import android.provider.BaseColumns;

/**
 * SMS Column
 *
 */
public interface SmsColumns extends BaseColumns {
}
