package com.talletia.backup.settings;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.database.SettingsBackup;

/**
 * setting backup composer
 */
public final class SettingBackup extends BackupComposer
{
    /**
     * Created once per composer and passed this composer, so backup progress and cancellation go
     * through it.
     */
    private SettingsBackup helper = null;
    
    /**
     * CONSTRUCT
     * @param context App Context
     * @param backupRoot root path of the backup
     */
    public SettingBackup(Context context, String backupRoot)
    {
        super(context);
        setRootPath(backupRoot);
        this.appType = BackupType.SETTINGS;
        helper = new SettingsBackup(this);
        // Totals are read in the constructor; execute() relies on totalCount to detect an empty
        // backup.
        totalCount = SettingsBackup.getGroupCount();
        totalSize = SettingsBackup.getDatabaseSize();               
    }
    
    /*
     * @see BackupComposer#prepare()
     */
    @Override
    public final boolean prepare()
    {
        return true;
    }
    
    /*
     * @see BackupComposer#execute()
     */
    @Override
    public final int execute()
    {
        // 8197: nothing to back up
        if(totalCount == 0)
        {
            return 8197;
        }
        // Returns the helper's result code unchanged.
        return helper.startBackup();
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
