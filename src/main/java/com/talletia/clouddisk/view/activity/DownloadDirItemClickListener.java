/*
 * Item click handler for the download folder picker: it goes into the tapped folder by adding its
 * name to the current path, then refreshes the path label and the folder list.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;
import android.widget.AdapterView;

final class DownloadDirItemClickListener implements AdapterView.OnItemClickListener
{
    final SelectDownloadDirActivity activity;
    
    DownloadDirItemClickListener(SelectDownloadDirActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String folder = (String) activity.dirs.get(position);
        
        // Example: currentPath /mnt/sdcard and tapped entry Music gives /mnt/sdcard/Music.
        activity.currentPath = activity.currentPath + "/" + folder;
        
        activity.updatePathView();
        
        activity.refreshDirList();
        
    }
}
