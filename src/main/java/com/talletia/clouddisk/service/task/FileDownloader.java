/*
 * Downloads one cloud file into the local download directory and opens it. startDownload opens an
 * existing local file directly when its length equals the expected size. Otherwise it starts a
 * DownloadTask and shows a progress dialog whose cancel button uses CancelDownloadListener. The
 * task, the listeners and the progress handler all work through this object's package fields:
 * dialog, progress bar, local path and task.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.os.Handler;
import android.widget.ProgressBar;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;
import com.talletia.clouddisk.view.dialog.FileOpener;

import java.io.File;

@SuppressWarnings( "javadoc" )
public final class FileDownloader
{
    private long expectedSize;

    Activity activity;

    ProgressBar progressBar;

    String fileName;

    CustomAlertDialog dialog;

    String localPath;

    Handler progressHandler = new ProgressHandler( this );

    DownloadTask downloadTask;

    public FileDownloader( final Activity activity, final String fileName,
                    final long expectedSize )
    {
        this.activity = activity;
        this.fileName = fileName;
        this.expectedSize = expectedSize;

        final String downloadDir = AppPreferences.getDownloadDir();

        // The local file is the cloud path's display name joined to the download directory with
        // "/".
        localPath = downloadDir + "/"
                        + CloudDiskUtils.getDisplayName( fileName );
    }

    final void openDownloadedFile()
    {
        new FileOpener().open( new File( localPath ) );
    }

    public final void startDownload()
    {
        File dst = new File( localPath );

        // A local file of the right length counts as complete and is opened without contacting the
        // server; any other length, including a partial file, is downloaded again.
        if ( dst.exists() && dst.length() == expectedSize )
        {
            openDownloadedFile();
        }
        else
        {
            // The task is kept in a field so the cancel listener can check its status and cancel
            // it.
            downloadTask = new DownloadTask( this );

            downloadTask.execute();

            dialog = new CustomAlertDialog( activity, AlertType.AlertWithContent );

			dialog.setTitleText( ZteCloudDiskApplication.getInstance().getString(
							R.string.download_open ) )
						.setContentText( ZteCloudDiskApplication.getInstance().getString(
							R.string.download_open_content ) )
						.showHorizontalProgress().hidePositiveButton()
						.setNegativeListener( new CancelDownloadListener( this ) );
			
            dialog.show();
            dialog.setCanceledOnTouchOutside( false );
            dialog.setCancelable( false );

            // ProgressHandler writes to this bar for each progress message.
            progressBar = dialog.getProgressBar();
        }
    }
}
