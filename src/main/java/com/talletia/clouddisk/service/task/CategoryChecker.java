/*
 * Checks a listing of cloud entries for three app folders (received, notes and albums) and starts
 * a folder-ensuring task for each folder it does not find. Each entry path is compared as a whole
 * string against the app path built from a string resource. Each missing folder gets its own
 * asynchronous task.
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.task.EnsureFolderTask;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.util.List;

public final class CategoryChecker
{
    private boolean hasReceived;

    private boolean hasNotes;

    private boolean hasAlbums;

    public final void createMissingFolders( final List< PcsFileEntry > list )
    {
        // Every entry is tested against all three paths, and an entry can match at most one of
        // them; on a new instance an empty list starts all three tasks.
        for ( final PcsFileEntry s : list )
        {

            if ( s.path.equals( CloudDiskUtils.buildAppPath( R.string.my_received ) ) )
            {
                hasReceived = true;
            }

            if ( s.path.equals( CloudDiskUtils.buildAppPath( R.string.my_notes ) ) )
            {
                hasNotes = true;
            }

            if ( s.path.equals( CloudDiskUtils.buildAppPath( R.string.my_albums ) ) )
            {
                hasAlbums = true;
            }
        }

        if ( !hasReceived )
        {
            new EnsureFolderTask( CloudDiskUtils.buildAppPath( R.string.my_received ) )
                            .execute();
        }

        if ( !hasNotes )
        {
            new EnsureFolderTask( CloudDiskUtils.buildAppPath( R.string.my_notes ) )
                            .execute();
        }

        if ( !hasAlbums )
        {
            new EnsureFolderTask( CloudDiskUtils.buildAppPath( R.string.my_albums ) )
                            .execute();
        }
    }
}
