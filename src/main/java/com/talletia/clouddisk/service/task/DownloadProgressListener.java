/*
 * Passes download progress from the cloud client's callback to the downloader's progress handler
 * as messages, so the progress bar is updated on the handler's thread and not on the download
 * thread.
 */
package com.talletia.clouddisk.service.task;

import android.os.Message;

import com.baidu.download.ProgressListener;

public final class DownloadProgressListener
                extends
                    ProgressListener
{
    final FileDownloader owner;

    public DownloadProgressListener( final FileDownloader downloader )
    {
        super();
        owner = downloader;
    }

    @Override
    public final void onProgress( final long progress, final long expectedSize )
    {
        final Message msg = new Message();

        // ProgressHandler only acts on what == 1; arg1 carries the progress and arg2 the expected
        // size.
        msg.what = 1;
        msg.arg1 = ( int ) progress;
        msg.arg2 = ( int ) expectedSize;

        owner.progressHandler.sendMessage( msg );
    }
}
