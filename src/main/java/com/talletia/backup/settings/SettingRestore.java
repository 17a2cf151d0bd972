/*
 * Restores system settings from either a backup folder or a zip archive, handing the restore
 * itself to a SettingsBackup helper. setRootPathOnly decides the mode: a zip path is kept as it is
 * and sets restoring, while any other path gets a Setting subfolder appended. In zip mode, execute
 * first extracts the settings database next to the archive and points backupDir at that folder for
 * the helper. It then runs the restore and deletes the extracted copy.
 */
package com.talletia.backup.settings;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.SettingsBackup;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

/**
 *  setting restore composer
 */
public final class SettingRestore extends BackupComposer
{
    private SettingsBackup helper = null;
    
    /**
     * whether restoring from a zip file.
     */
    boolean restoring = false;
    
    /**
     * CONSTRUCT
     * @param context App Context
     * @param targetDir backup folder or zip file to restore from
     */
    public SettingRestore(Context context, String targetDir)
    {
        super(context);
        setRootPathOnly(targetDir);
        helper = new SettingsBackup(this);
        appType = BackupType.SETTINGS;
        // When no settings entries are recorded for this type, totalCount keeps its initial value.
        if (BackupUtils.getCategoryCount(this.appType) == 0)
        {
            return;
        }
        totalCount = SettingsBackup.getGroupCount();           
    }
    
    @Override
    public final void setRootPathOnly(String targetDir)
    {
        // A zip file is restored directly; otherwise its Setting folder is used
        File targetFile = new File(targetDir);
        // All three must hold: an existing regular file whose name ends in .zip; a folder path or
        // a missing file goes to the else branch.
        if(targetFile.exists() && targetFile.isFile() && targetDir.endsWith(".zip"))
        {
            this.backupDir = targetDir;
            this.restoring = true;
        }
        else
        {
            this.backupDir = targetDir + "/Setting/";
        }
    }
    
    @Override
    public final boolean prepare()
    {
        return true;
    }
    
    /**
     *  The core settings restore operation.
     * @return result code of the restore
     */
    @Override
    public final int execute()
    {
        if(this.restoring)
        {
            String targetZip = this.backupDir;
            File zipFile = new File(targetZip);
            // Example: for /sdcard/b/x.zip the database is extracted to /sdcard/b/settings.db.
            String dirName = zipFile.getParent() + File.separator;
            String targetDb = dirName + "settings.db";
            boolean ret = BackupUtils.extractZipEntry(targetZip, "settings/settings.db", targetDb);
            if(ret)
            {
                // backupDir now names the folder holding the extracted file, so the helper reads
                // from there; restoring stays true.
                this.backupDir = dirName;
                int result = helper.startRestore();
                File tmpDbFile = new File(targetDb);
                // The extracted copy is removed whether or not the restore succeeded, and a failed
                // delete is only logged.
                boolean bDel = tmpDbFile.delete();
                BackupLog.logInfo("bDel:" + bDel);
                return result;
            }
            else
            {
                // 8194: failed
                return 8194;
            }
        }
        else
        {
            File settingDir = new File(getBackupDir());
            File[] files = settingDir.listFiles();
            // listFiles gives null when the folder is missing or is not a directory; an empty
            // folder still goes on to the helper.
            if(files == null)
            {
                // 8197: no data to restore
                return 8197;
            }
            return helper.startRestore();
        }

    }
    
    /*
     * @see BackupComposer#getModuleName()
     */
    @Override
    public final String getModuleName()
    {
        return "Setting";
    }
    
}
