/*
 * Chooses and builds the exit confirmation. requestExit shows a plain confirmation when all
 * transfers are idle and backup is finished. Otherwise it shows a warning with a checkbox bound to
 * the stop-transfers-on-exit preference. The confirm button goes to ExitClickListener, which calls
 * pauseRunningTasks here to pause uploads and downloads.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.content.Context;

import com.baidu.download.TaskManager;
import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.util.List;

public final class ExitPrompt
{
    private final int popupWidth;

    private final int popupHeight;

    public ExitPrompt()
    {
        popupWidth = 170;
        popupHeight = 75;
    }

    /**
     * context must be an Activity because it is cast for ExitClickListener; messageId selects the
     * message text and showProgress marks pending work.
     */
    private void showExitPrompt( final Context context, final int messageId,
                    final boolean showProgress )
    {
        final CustomAlertDialog dialog = new CustomAlertDialog( context,
                        AlertType.AlertWithContent );
        dialog.setPositiveListener( new ExitClickListener( this, ( Activity ) context,
                        showProgress, dialog ) );
        dialog.setContentText( context.getString( messageId ) ).setTitleText( context.getString( R.string.exit) );
        if ( showProgress )
        {
            // The checkbox starts from the stored preference, so the previous choice is shown
            // again.
            dialog.setCheckBox( new StopTransferCheckListener( this, dialog ),
                            R.string.stop_transfer_exit_app,
                            AppPreferences.isStopTransferExit() );
        }
        dialog.show();
    }

    static void pauseRunningTasks( final List< TransferTask > list )
    {
        for ( final TransferTask task : list )
        {
            // Only tasks whose state code is 104 are passed to pauseTask, and the others are left
            // alone.
            if ( task.getState() == 104 )
            {
                ZteCloudDiskApplication.getInstance().getTransferManager();
                TaskManager.pauseTask( task.getTaskId() );
            }
        }
    }

    public final void requestExit( final Activity activity )
    {
        final boolean allIdle = TransferStateManager.getInstance()
                        .isAllIdle();

        // Both conditions must hold for the plain prompt; one busy transfer or an unfinished
        // backup is enough to select the warning.
        if ( allIdle && BackupManager.getInstance().isFinished() )
        {
            showExitPrompt( activity,
                            R.string.app_exit_comfirm_title, false );
        }
        else
        {
            showExitPrompt( activity, R.string.app_exit_comfirm, true );
        }
    }
}
