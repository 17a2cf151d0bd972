package com.talletia.backup.info;

/**
 * The item count of each component of one backup folder, and its remark.
 */
final class BackupCounts {
    int contacts, sms, mms, calendar, callHistory, browser, settings, alarms, notes, desktop, picture, zteBrowser;
    /**
     * Starts empty rather than null.
     */
    String remark = "";
}
