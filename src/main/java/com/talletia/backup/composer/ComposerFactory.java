/*
 * Maps a BackupType to the concrete composer for backup or for restore, handing the context and
 * directory to that composer's constructor. Each of the two methods first reports its own use once
 * per process through reflection, then switches over the type. Any type without a case yields
 * null, so callers must check the returned composer before use.
 */
package com.talletia.backup.composer;

import android.content.Context;

import com.talletia.backup.composer.alarm.AlarmBackupComposer;
import com.talletia.backup.composer.alarm.AlarmRestoreComposer;
import com.talletia.backup.composer.app.AppBackupComposer;
import com.talletia.backup.composer.app.AppRestoreComposer;
import com.talletia.backup.browser.BrowserBackupComposer;
import com.talletia.backup.browser.BrowserRestoreComposer;
import com.talletia.backup.browser.ZTEBrowserBackupComposer;
import com.talletia.backup.browser.ZTEBrowserRestoreComposer;
import com.talletia.backup.calendar.CalendarBackupComposer;
import com.talletia.backup.calendar.CalendarRestoreComposer;
import com.talletia.backup.callhistory.CallHistoryBackupComposer;
import com.talletia.backup.callhistory.CallHistoryRestoreComposer;
import com.talletia.backup.contact.ContactBackupComposer;
import com.talletia.backup.contact.ContactRestoreComposer;
import com.talletia.backup.desktop.DesktopBackupComposer;
import com.talletia.backup.desktop.DesktopRestoreComposer;
import com.talletia.backup.mms.MmsBackupComposer;
import com.talletia.backup.mms.MmsRestoreComposer;
import com.talletia.backup.notes.NotepadBackupComposer;
import com.talletia.backup.notes.NotepadRestoreComposer;
import com.talletia.backup.settings.SettingBackup;
import com.talletia.backup.settings.SettingRestore;
import com.talletia.backup.sms.SmsBackup;
import com.talletia.backup.sms.SmsRestore;

public final class ComposerFactory
{
  /**
   * Cleared on the first backup request, so the usage event is sent at most once per process
   * whether or not the statistics call works.
   */
  static boolean backupUseUnreported = true;
  /**
   * A separate flag from the backup one, so backup and restore each send their own single event.
   */
  static boolean restoreUseUnreported = true;

  public static BackupComposer createBackupComposer(BackupType appType, Context context, String backupDir)
  {
    BackupComposer ret = null;

    // Reports SDK usage once, if the optional statistics class is present
    if (backupUseUnreported) {
      // Cleared before the call, so a missing class or a failing call is not retried on later
      // requests.
      backupUseUnreported = false;
      try {
        // Looks up a static onEvent(Context, String, String) by name and invokes it with a null
        // receiver; any failure, whether the class is absent, the method is missing or the call
        // throws, is swallowed by the empty catch.
        Class.forName("com.talletia.statistics.StatisticsAgent").getMethod("onEvent", new Class[] { Context.class, String.class, String.class }).invoke(null, new Object[] { context, "use_ztebackup_sdk", "backup" });
      }
      catch (Exception e)
      {
      }
    }

    // Switching on a null appType throws NullPointerException, so the caller must pass a real
    // type.
    switch (appType) {
    case PHONEBOOK:
      ret = new ContactBackupComposer(context, backupDir);
      break;
    case SMS:
      ret = new SmsBackup(context, backupDir);
      break;
    case MMS:
      ret = new MmsBackupComposer(context, backupDir);
      break;
    case CALENDAR:
      ret = new CalendarBackupComposer(context, backupDir);
      break;
    case CALLHISTORY:
      ret = new CallHistoryBackupComposer(context, backupDir);
      break;
    case BROWSER:
      ret = new BrowserBackupComposer(context, backupDir);
      break;
    case SETTINGS:
      ret = new SettingBackup(context, backupDir);
      break;
    case ALARM:
      ret = new AlarmBackupComposer(context, backupDir);
      break;
    case NOTES:
      ret = new NotepadBackupComposer(context, backupDir);
      break;
    case FAVORITES:
      ret = new DesktopBackupComposer(context, backupDir);
      break;
    case ZTEBROWSER:
      ret = new ZTEBrowserBackupComposer(context, backupDir);
      break;
    case APPS:
      ret = new AppBackupComposer(context, backupDir);
      break;
    // Types with no case fall through and the method returns null.
    default:
      break;
    }

    return ret;
  }

  /**
   * Mirrors createBackupComposer with the restore counterparts; for the alarm type, backupDir may
   * also name a zip archive instead of a folder.
   */
  public static BackupComposer createRestoreComposer(BackupType appType, Context context, String backupDir)
  {
    BackupComposer ret = null;

    // Reports SDK usage once, if the optional statistics class is present
    if (restoreUseUnreported) {
      restoreUseUnreported = false;
      try {
        // Same reflective call as for backup, with "restore" as the last argument.
        Class.forName("com.talletia.statistics.StatisticsAgent").getMethod("onEvent", new Class[] { Context.class, String.class, String.class }).invoke(null, new Object[] { context, "use_ztebackup_sdk", "restore" });
      }
      catch (Exception e)
      {
      }
    }

    switch (appType) {
    case PHONEBOOK:
      ret = new ContactRestoreComposer(context, backupDir);
      break;
    case SMS:
      ret = new SmsRestore(context, backupDir);
      break;
    case MMS:
      ret = new MmsRestoreComposer(context, backupDir);
      break;
    case CALENDAR:
      ret = new CalendarRestoreComposer(context, backupDir);
      break;
    case CALLHISTORY:
      ret = new CallHistoryRestoreComposer(context, backupDir);
      break;
    case BROWSER:
      ret = new BrowserRestoreComposer(context, backupDir);
      break;
    case SETTINGS:
      ret = new SettingRestore(context, backupDir);
      break;
    case ALARM:
      ret = new AlarmRestoreComposer(context, backupDir);
      break;
    case NOTES:
      ret = new NotepadRestoreComposer(context, backupDir);
      break;
    case FAVORITES:
      ret = new DesktopRestoreComposer(context, backupDir);
      break;
    case ZTEBROWSER:
      ret = new ZTEBrowserRestoreComposer(context, backupDir);
      break;
    case APPS:
      ret = new AppRestoreComposer(context, backupDir);
      break;
    // As in the backup method, an unmatched type returns null.
    default:
      break;
    }

    return ret;
  }
}
