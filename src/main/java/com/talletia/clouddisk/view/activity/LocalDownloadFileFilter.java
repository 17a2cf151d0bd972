/*
 * File filter for the local download list that accepts each entry that is not hidden. It does not
 * read the activity it holds.
 */
package com.talletia.clouddisk.view.activity;

import java.io.File;
import java.io.FileFilter;

final class LocalDownloadFileFilter implements FileFilter
{
    
    final LocalDownloadListActivity activity;
    
    LocalDownloadFileFilter(LocalDownloadListActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean accept(File pathname)
    {
        return !pathname.isHidden();
    }
    
}
