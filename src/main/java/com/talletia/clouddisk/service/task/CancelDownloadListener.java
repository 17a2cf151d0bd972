/*
 * Handles the cancel button of the download progress dialog. It closes the dialog, deletes any
 * file already written at the download's local path, and cancels the download task if it is still
 * running; cancel(true) allows the background thread to be interrupted.
 */
package com.talletia.clouddisk.service.task;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;

public final class CancelDownloadListener
                implements View.OnClickListener
{
    final FileDownloader owner;

    public CancelDownloadListener( final FileDownloader filedownloader )
    {
        owner = filedownloader;
    }

    @Override
    public final void onClick( final View v )
    {
        owner.dialog.dismiss();

        final File dst = new File( owner.localPath );
        if ( dst.exists() )
        {
            dst.delete();
        }

        if ( owner.downloadTask != null
                        && owner.downloadTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            owner.downloadTask.cancel( true );

        }
    }
}
