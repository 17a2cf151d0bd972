/*
 * Name filter for the download folder picker that keeps only directories whose names do not start
 * with a dot.
 */
package com.talletia.clouddisk.view.activity;

import java.io.File;
import java.io.FilenameFilter;

final class VisibleDirFilter implements FilenameFilter
{
    final SelectDownloadDirActivity activity;
    
    VisibleDirFilter(SelectDownloadDirActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean accept(File dir, String filename)
    {
        return !filename.startsWith(".") && new File(dir.getPath() + "/" + filename).isDirectory();
    }
}
