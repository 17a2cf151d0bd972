/*
 * File filter for the upload chooser. It keeps entries whose name contains sdcard, whose contents
 * can be listed, and that are writable, exist and are not hidden.
 */
package com.talletia.clouddisk.view.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * 外括内文件的筛选过滤器
 * 
 */
final class SdcardFileFilter implements FileFilter
{
    final ChooseLocalFileUploadActivity activity;
    
    SdcardFileFilter(ChooseLocalFileUploadActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean accept(File pathname)
    {
        return pathname.getName().contains("sdcard") && pathname.listFiles() != null
            && pathname.canWrite() && pathname.exists() && !pathname.isHidden();
    }
    
}
