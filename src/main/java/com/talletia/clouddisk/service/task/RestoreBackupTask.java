/*
 * Downloads the backup archive from a fixed cloud path into the backup manager's cache directory
 * in the background and then reports the result. On failure it posts a notification and sets the
 * manager's status message. On success it sets a progress status and asks the manager to extract
 * the archive, so extraction only follows a successful download.
 */
package com.talletia.clouddisk.service.task;

import android.os.AsyncTask;

import com.baidu.download.PcsStatus;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

import java.io.File;

public final class RestoreBackupTask
                extends
                    AsyncTask
{
    final BackupManager backupManager;

    public RestoreBackupTask( final BackupManager backupManager )
    {
        this.backupManager = backupManager;
    }

    @Override
    protected final Object doInBackground( final Object[] params )
    {
        // A task cancelled before the background step starts skips the download.
        if ( isCancelled() )
        {
            return null;
        }

        // The remote file and the local copy have the same name; the local copy is written into
        // cacheDir.
        return ZteCloudDiskApplication
                        .getInstance()
                        .getCloudClient()
                        .downloadFile(
                                        "/apps/zte/_b_a_c_k_u_p_" + File.separator
                                                        + "_b_a_c_k_u_p_.zip",
                                        backupManager.cacheDir + File.separator
                                                        + "_b_a_c_k_u_p_.zip" );
    }

    @Override
    protected final void onPostExecute( final Object result )
    {
        final PcsStatus downloadResult = ( PcsStatus ) result;

        super.onPostExecute( downloadResult );

        // Null or a nonzero error code both count as failure.
        if ( downloadResult == null || downloadResult.errorCode != 0 )
        {
            BackupNotification.getInstance().showMessage( R.string.restore_fail );

            backupManager.setStatusMessage( ZteCloudDiskApplication.getInstance().getString(
                            R.string.restore_fail ) );
        }
        else
        {
            backupManager.setStatusMessage( ZteCloudDiskApplication.getInstance().getString(
                            R.string.seventy_percentage ) );

            backupManager.extractBackup();
        }
    }
}
