/*
 * Name filter for the download folder picker. It keeps only entries whose name contains sdcard and
 * that are visible directories whose contents can be listed.
 */
package com.talletia.clouddisk.view.activity;

import java.io.File;
import java.io.FilenameFilter;

final class SdcardDirFilter implements FilenameFilter
{
    final SelectDownloadDirActivity activity;
    
    SdcardDirFilter(SelectDownloadDirActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean accept(File dir, String filename)
    {
        File file = new File(dir.getPath() + "/" + filename);
        return filename.contains("sdcard") && !file.isHidden() && file.isDirectory()
            && file.listFiles() != null;
    }
}
