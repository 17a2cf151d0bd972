/*
 * Consumes the Enter key in the search box, on both press and release, so it has no effect there.
 * All other keys return false and pass through.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener
{
    final SearchController owner;

    SearchKeyListener(SearchController searchController)
    {
        owner = searchController;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            return true;
        }
        return false;
    }
}
