/*
 * Downloads one file in the background through the application's cloud client and handles the
 * result on the UI thread. doInBackground returns the client's status object; onPostExecute closes
 * the progress dialog and then either shows a failure toast or opens the downloaded file.
 */
package com.talletia.clouddisk.service.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.baidu.download.PcsStatus;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class DownloadTask
                extends
                    AsyncTask
{
    final FileDownloader owner;

    public DownloadTask( final FileDownloader downloader )
    {
        owner = downloader;
    }

    @Override
    protected final Object doInBackground( final Object[] params )
    {
        // Returning early skips the download when cancellation was requested before the background
        // step began.
        if ( isCancelled() )
        {
            return null;
        }

        return ZteCloudDiskApplication
                        .getInstance()
                        .getCloudClient()
                        .downloadFile( owner.fileName, owner.localPath,
                                        new DownloadProgressListener( owner ) );
    }

    @Override
    protected final void onPostExecute( final Object result )
    {
        final PcsStatus downloadResult = ( PcsStatus ) result;

        super.onPostExecute( downloadResult );
        owner.dialog.dismiss();

        // A null result and any nonzero error code both count as failure; only errorCode 0 opens
        // the file.
        if ( downloadResult == null || downloadResult.errorCode != 0 )
        {
            Toast.makeText( owner.activity,
                            owner.activity.getString( R.string.download_fail ), Toast.LENGTH_SHORT )
                            .show();
        }
        else
        {
            owner.openDownloadedFile();
        }
    }
}
