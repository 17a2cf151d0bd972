/*
 * Select-all checkbox handler for the upload chooser. Checking it relabels the box and makes the
 * selection all regular files; unchecking relabels it and empties the selection. Both paths
 * refresh the list and report the new count.
 */
package com.talletia.clouddisk.view.activity;

import android.widget.CompoundButton;

import com.talletia.clouddisk.app.R;

/**
 * 选择全部或者全不选
 * 
 */
final class SelectAllCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final ChooseLocalFileUploadActivity activity;
    
    SelectAllCheckedListener(ChooseLocalFileUploadActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            activity.selectAllCheckBox
                .setText(activity.getResources().getString(R.string.revSelect));
            
            // Clearing first makes the selection exactly the regular files, whatever was picked
            // before.
            activity.adapter.getSelectedFiles().clear();
            activity.adapter.getSelectedFiles().addAll(activity.regularFiles);
            activity.adapter.notifyDataSetChanged();
        }
        else
        {
            activity.selectAllCheckBox.setText(activity.getResources().getString(R.string.select));
            
            activity.adapter.getSelectedFiles().clear();
            activity.adapter.notifyDataSetChanged();
        }
        
        // Example: with 5 regular files, checking reports 5 and unchecking reports 0.
        activity.onSelected(activity.adapter.getSelectedFiles().size());
    }
}
