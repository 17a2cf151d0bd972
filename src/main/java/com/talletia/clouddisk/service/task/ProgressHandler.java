/*
 * Applies progress messages from DownloadProgressListener to the downloader's progress bar on the
 * thread whose looper it was created on, resetting the bar's maximum to the expected size with
 * every message.
 */
package com.talletia.clouddisk.service.task;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler
                extends
                    Handler
{
    final FileDownloader owner;

    ProgressHandler( final FileDownloader fileDownloader )
    {
        owner = fileDownloader;
    }

    @Override
    public final void handleMessage( final Message msg )
    {
        super.handleMessage( msg );

        final int progress = msg.arg1;
        final int expectedSize = msg.arg2;

        if ( msg.what == 1 )
        {
            owner.progressBar.setMax( expectedSize );
            owner.progressBar.setProgress( progress );
        }
    }
}
