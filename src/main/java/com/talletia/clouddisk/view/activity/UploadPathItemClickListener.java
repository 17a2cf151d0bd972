/*
 * Item click handler for the upload folder picker that goes into the tapped folder and reloads the
 * list.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 单击文件夹事件
 * 
 */
final class UploadPathItemClickListener implements AdapterView.OnItemClickListener
{
    final SelectedUpLoadPathActivity activity;
    
    UploadPathItemClickListener(SelectedUpLoadPathActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Example: currentDir /sdcard and item Photos gives /sdcard/Photos. loadFolder reads the
        // new directory before the adapter is told its data changed.
        activity.currentDir = activity.currentDir + "/" + activity.items.get(position);
        
        activity.loadFolder();
        activity.fileAdapter.notifyDataSetChanged();
    }
}
