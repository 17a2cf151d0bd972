/*
 * Reruns the file search on each edit of the search box through onTextChanged; the other two
 * callbacks are empty.
 */
package com.talletia.clouddisk.view.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.talletia.clouddisk.db.FileListDao;

import java.util.List;

final class SearchTextWatcher implements TextWatcher
{  final SearchController owner;
    
    SearchTextWatcher(SearchController searchController)
    {
        
        owner=searchController;
    }
    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Reads the full text from the edit text rather than using the CharSequence passed in.
        String result = owner.searchEdit.getText().toString();
        //no input, restore file list
        if (TextUtils.isEmpty(result))
        {
            // Empty text restores the list only while the search header is visible. When the
            // header is hidden, nothing is done.
            if(owner.searchTitleLayout.getVisibility() == View.VISIBLE)
            {
                owner.clearButton.setVisibility(View.GONE);
                owner.activity.reloadCurrentDir();
                }

        }
        else
        {
            //not empty, search file by keyword
            owner.clearButton.setVisibility(View.VISIBLE);
            // Non-empty text is matched through FileListDao, and the results replace the
            // fragment's displayed list.
            List files = FileListDao.getInstance().searchFiles(result);
            owner.activity.setFilesAndRefresh(files);
        }
    }
}
