/*
 * Hides the soft keyboard through the owning SearchController when the search box loses focus.
 * Gaining focus does nothing, and any exception is logged and dropped.
 */
package com.talletia.clouddisk.view.dialog;

import android.util.Log;
import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener
{
    
    final SearchController owner; 
    SearchFocusListener(SearchController searchController)
    {
        owner=searchController;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            
            //HideInputMethod
            try
            {
            	owner.hideKeyboard();
            }
            catch (Exception e)
            {
                Log.v("lll", e.toString());
            }
        }
    }
}
