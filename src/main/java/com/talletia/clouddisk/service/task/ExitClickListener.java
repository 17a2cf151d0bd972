/*
 * Handles the confirm button of the exit prompt. When work is pending and the stop-transfers
 * preference is off, it only finishes the registered activities and leaves every task alone.
 * Otherwise it pauses running uploads and downloads, cancels and resets backup work and clears its
 * status message, then exits. With work pending it first shows a centred "exiting" popup and
 * cancels the dialog before exiting through the toast-and-exit helper; with nothing pending it
 * calls the application's exit directly.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.util.ActivityRegistry;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

final class ExitClickListener
                implements
                    android.view.View.OnClickListener
{
    /**
     * True when the prompt was raised while transfers or backup were still busy; it selects the
     * branch in onClick and decides whether the popup is shown.
     */
    private boolean showProgress;

    private Activity activity;

    final ExitPrompt owner;

    private CustomAlertDialog dialog;

    public ExitClickListener( final ExitPrompt exitPrompt, final Activity activity,
                    final boolean showProgress, final CustomAlertDialog dialog )
    {
        owner = exitPrompt;
        this.dialog = dialog;
        this.showProgress = showProgress;
        this.activity = activity;
    }

    @Override
    public final void onClick( final View v )
    {
        // In this branch nothing is paused or cancelled, and only the activities are finished.
        if ( showProgress && !AppPreferences.isStopTransferExit() )
        {
            ActivityRegistry.finishAll();
        }
        else
        {
            ExitPrompt.pauseRunningTasks( TransferListFragment.uploadTasks );
            ExitPrompt.pauseRunningTasks( TransferListFragment.downloadTasks );

            BackupManager.getInstance().cancelTasks();
            BackupManager.getInstance().resetMode();
            BackupManager.getInstance().clearStatusMessage();

            // showProgress is true here only if the stop-transfers preference is set.
            if ( showProgress )
            {
                // Loading popup shown while the app shuts down
                final View popupView = LayoutInflater.from(
                                ZteCloudDiskApplication.getInstance() ).inflate(
                                R.layout.loading_popup, null );
                ( ( TextView ) popupView.findViewById( R.id.loadingContext ) )
                                .setText( activity.getResources().getString(
                                                R.string.app_exiting ) );

                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );

                // The size is given in dp and scaled by screen density; at a density of 2.0 the
                // popup is 340 by 150 pixels.
                final PopupWindow popup = new PopupWindow( popupView,
                                ( int ) ( metrics.density * 170.0F ),
                                ( int ) ( metrics.density * 75.0F ), true );
                // A background drawable is set so that setOutsideTouchable has an effect.
                popup.setBackgroundDrawable( new BitmapDrawable() );
                popup.setOutsideTouchable( true );
                popup.showAtLocation( ( View ) activity.findViewById( R.id.file_list_activity ),
                                Gravity.CENTER, 0, 0 );

                dialog.cancel();

                CloudDiskUtils.showToastAndExit( null );
            }
            else
            {
                ZteCloudDiskApplication.getInstance().exitApp();
            }
        }
    }
}
