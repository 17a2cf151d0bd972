/*
 * File filter for the upload chooser that accepts each entry the file system does not mark as
 * hidden.
 */
package com.talletia.clouddisk.view.activity;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter implements FileFilter

{
    
    final ChooseLocalFileUploadActivity activity;
    
    VisibleFileFilter(ChooseLocalFileUploadActivity activity)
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
