/*
 * Empties the owning SearchController's search box on a clear-button tap; the text watcher then
 * sees empty text and reloads the directory.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;

final class SearchClearListener implements View.OnClickListener
{
    final SearchController owner;
    SearchClearListener(SearchController searchController)
    {
        
        owner=searchController;
    }

    @Override
    public void onClick(View v)
    {
        owner.searchEdit.setText(null);
    }
}
