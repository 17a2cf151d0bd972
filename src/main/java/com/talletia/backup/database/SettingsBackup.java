package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;
import java.util.ArrayList;

public final class SettingsBackup {
    /**
     * Groups and key lists are static, so every instance walks the same two groups in the same
     * order.
     */
    private static String dialGroupName = "dialSettings";
    private static ArrayList speedNumberKeys = new ArrayList();

    private static String displayGroupName;
    private static ArrayList displayKeys = new ArrayList();

    /**
     * Insertion order here sets the order of backup, restore and notifyItemDone calls.
     */
    private static ArrayList settingGroups = new ArrayList();
    private String dbPath = null;
    private BackupComposer backupContext = null;
    private Context appContext = null;

    static {
        // Nine speed-dial keys, followed by six display keys.
        speedNumberKeys.add("speed_number1");
        speedNumberKeys.add("speed_number2");
        speedNumberKeys.add("speed_number3");
        speedNumberKeys.add("speed_number4");
        speedNumberKeys.add("speed_number5");
        speedNumberKeys.add("speed_number6");
        speedNumberKeys.add("speed_number7");
        speedNumberKeys.add("speed_number8");
        speedNumberKeys.add("speed_number9");

        displayGroupName = "Display";
        displayKeys.add("screen_brightness");
        displayKeys.add("screen_brightness_mode");
        displayKeys.add("accelerometer_rotation");
        displayKeys.add("window_animation_scale");
        displayKeys.add("transition_animation_scale");
        displayKeys.add("screen_off_timeout");

        settingGroups.add(new SettingGroup(dialGroupName,"content://settings/system", speedNumberKeys));
        settingGroups.add(new SettingGroup(displayGroupName,"content://settings/system", displayKeys));
    }
    public SettingsBackup(BackupComposer backupContext){
        this.backupContext = backupContext;
        appContext = backupContext.getContext();
    }

    private int restoreSettingValue(BackupDatabase bkDatabase, String key, String uri)
    {
        // Failures are only logged; the result is always success
        int result = 8193;
        ContentValues values = new ContentValues();
        Cursor cursor = null;

        try {
            // Reads this key's stored row from the backup file's own system table, not from the
            // provider.
            cursor = bkDatabase.database.query("system", null, "name = '" + key + "'", null, null, null, null);
            if (null == cursor) {
                return result;
            }
            // A key missing from the backup file is skipped without error, and only the first
            // matching row is used.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                values.clear();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                values.put("name", name);
                values.put("value", value);
                // The stored name and value are inserted into the provider at the group's URI.
                appContext.getContentResolver().insert(Uri.parse(uri), values);
            }
            // Setting the cursor to null keeps the finally block from closing it a second time.
            cursor.close();
            cursor = null;
        } catch(Exception e) {
            BackupLog.logError("insertValueForRestore " + e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Creates a system table with TEXT columns name and value. On any exception it logs the error
     * and returns false.
     */
    private static boolean createSettingTable(BackupDatabase bkDatabase) {
        boolean result = false;  
        try {
            ArrayList columns = new ArrayList();                        
            columns.add(new ColumnDef("name", "TEXT", 0));
            columns.add(new ColumnDef("value", "TEXT", 0));
            BackupDatabase.createTable(bkDatabase.database,"system", columns);  
            result = true;
        }
        catch(Exception e) {
            BackupLog.logError("CreateSettingTable failed " + e.getMessage());
        }
        return result;
    }

    private int copySettingsToDb(BackupDatabase databaseObj)
    {
        int result = 8194;
        try
        {
            int groupCount = settingGroups.size();
            for(int i = 0; i<groupCount; i ++) {
                //Check if the backup process is cancelled or not
                if (backupContext.isCancelled()) {
                    // A cancelled run returns 8195 with a partial file, which startBackup then
                    // deletes because the result is not 8193.
                    result = 8195;
                    return result;
                }

                SettingGroup group = (SettingGroup)settingGroups.get(i);
                int keys = group.keys.size();
                for(int j = 0; j < keys; j ++) {
                    if (backupContext.isCancelled()) {
                        result = 8195;
                        return result;
                    }
                    String key = (String)group.keys.get(j);
                    String uri = group.uri;
                    ContentValues values = new ContentValues();
                    int retValue = 8194;
                    // The key is embedded in the where clause as a quoted literal.
                    Cursor cursor = appContext.getContentResolver().query(Uri.parse(uri), null,"name = '" + key + "'"
                            ,null, null);
                    if(cursor != null && cursor.getCount() >0)
                    {
                        cursor.moveToFirst();
                        values.clear();
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String value = cursor.getString(cursor.getColumnIndex("value"));
                        values.put("name", name);
                        values.put("value", value);
                        // SQLiteDatabase.insert returns -1 on failure.
                        if(databaseObj.database.insert("system", null, values) == -1){
                            retValue = 8194;
                        } else {
                            retValue = 8193;
                        }
                    }
                    else
                    {
                        // A key the provider does not have counts as 8193, so an absent setting
                        // does not fail the backup.
                        retValue = 8193;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The first failed insert stops the whole copy with 8194.
                    if(8193 != retValue){
                        return result;
                    }
                }
                // Called once per completed group, so a full run with the two groups calls it
                // twice.
                backupContext.notifyItemDone();
            }

            result = 8193;
        }
        catch(Exception e)
        {
        }
        // An exception leaves the result at 8194.
        return result;
    }

    private int restoreSettingsToProvider(BackupDatabase databaseObj)
    {
        int result = 8194;
        try
        {
            int groupCount = settingGroups.size();
            for(int i = 0; i<groupCount; i ++) {
                //Check if the restore process is cancelled or not
                if (backupContext.isCancelled()) {
                    result = 8195;
                    return result;
                }

                SettingGroup group = (SettingGroup)settingGroups.get(i);
                int keys = group.keys.size();
                for(int j = 0; j < keys; j ++) {
                    if (backupContext.isCancelled()) {
                        result = 8195;
                        return result;
                    }
                    String key = (String)group.keys.get(j);
                    // restoreSettingValue's return code is ignored, so a per-key failure never
                    // stops the restore.
                    restoreSettingValue(databaseObj, key, group.uri);
                }
                backupContext.notifyItemDone();
            }

            result = 8193;
        }
        catch(Exception e)
        {
        }
        return result;
    }

    public static long getDatabaseSize() {
        // File.length gives 0 when the settings database is missing or unreadable.
        File sourceFile = new File("/data/data/com.android.providers.settings/databases/settings.db");
        long length = sourceFile.length();
        return length;
    }

    public static int getGroupCount() {
        // The static block adds exactly two groups, so this returns 2.
        return settingGroups.size();
    }

    private void deleteDbFile() {
        // dbPath holds the backup directory set by startBackup, so the whole directory is passed
        // to deleteRecursively, not only settings.db. It is null until startBackup has run.
        File tmpFile = new File(dbPath);
        if (tmpFile.exists()) {
            BackupUtils.deleteRecursively(dbPath);
        }
    }
    public final int startBackup() {
        int result = 8194;
        dbPath = backupContext.getBackupDir();
        BackupDatabase databaseObj = null;

        try {
            // The directory string is concatenated directly, so getBackupDir must end with a path
            // separator.
            databaseObj= new BackupDatabase(backupContext.getBackupDir() + "settings.db");

            // Same version rule as BookmarkBackup.getDbVersion: API level 14 or 15 gives 1, any
            // other level 0.
            databaseObj.database.setVersion((Build.VERSION.SDK.equals("15") ||
                    Build.VERSION.SDK.equals("14")) ?
                    1 :
                    0);
            // If table creation fails, the method closes the database, removes the output and
            // returns 8194.
            if (!createSettingTable(databaseObj)) {
                databaseObj.database.close();
                deleteDbFile();
                return result;
            }
            result = copySettingsToDb(databaseObj);
        } catch (Exception e) {
            BackupLog.logError("startSettingsBackup:" + e.getMessage());
        } finally {
            if (databaseObj != null && databaseObj.database != null){
                databaseObj.database.close();
            }
        }

        //delete database.
        if (8193 != result) {
            // A failed or cancelled backup leaves no partial settings file behind.
            deleteDbFile();
        }
        return result;
    }

    public final int startRestore() {
        int result;
        BackupDatabase databaseObj = null;
        try {
            // Opens the file that startBackup wrote. Any exception, including a failure to open
            // it, makes the result 8197.
            databaseObj= new BackupDatabase(backupContext.getBackupDir() + "settings.db");
            result = restoreSettingsToProvider(databaseObj);
       } catch (Exception e) {
          result = 8197;
          BackupLog.logError("startSettingsRestore:" + e.getMessage());
      } finally {
          if ( databaseObj != null && databaseObj.database != null) {
              databaseObj.database.close();
          }
      }

        return result;    
    }
    
}
