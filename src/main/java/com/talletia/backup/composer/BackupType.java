package com.talletia.backup.composer;

/**
 * The data kinds a composer backs up or restores. The order is fixed: the ordinal travels in
 * listener messages.
 */
public enum BackupType {
    /**
     * New kinds go at the end so existing ordinals keep their meaning.
     */
    PHONEBOOK, SMS, MMS, CALENDAR, CALLHISTORY, BROWSER, SETTINGS, ALARM, NOTES, FAVORITES, GALLERY, ZTEBROWSER, APPS
}
