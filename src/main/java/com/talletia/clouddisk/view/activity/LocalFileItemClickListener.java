/*
 * Item click handler for the local file upload chooser. It passes the tapped row position straight
 * to the activity, which decides what the click does.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表项的单击事件
 * 
 */
final class LocalFileItemClickListener implements AdapterView.OnItemClickListener
{
    final ChooseLocalFileUploadActivity activity;
    
    LocalFileItemClickListener(ChooseLocalFileUploadActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        activity.onFileItemClicked(position);
    }
}
