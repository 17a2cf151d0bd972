/*
 * Opens the search header over the file list and wires up its edit text and clear button.
 * showSearch hides the list title and the normal bottom bar, finds the views, and attaches key,
 * focus, text and clear listeners that read this controller's package-visible fields. It must run
 * before hideKeyboard or any listener fires, since they use searchEdit and the layout it sets.
 * hideKeyboard hides the soft keyboard for the edit text's window.
 */
package com.talletia.clouddisk.view.dialog;

import android.content.Context;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * 管理用户输入搜索关键字窗口
 *
 */
public final class SearchController
{
    /**
     * These fields are package-private so the separate listener classes can read them.
     */
    ImageView clearButton;

    EditText searchEdit;

    LinearLayout searchTitleLayout;

    FileListFragment activity;

    public SearchController(FileListFragment activity)
    {
        this.activity = activity;
    }

    /**
     * 顯示搜索界面
     */
    public void showSearch()
    {
        searchTitleLayout = (LinearLayout)activity.findView(R.id.search_file_title);
        searchTitleLayout.setVisibility(View.VISIBLE);
        activity.findView(R.id.file_list_title).setVisibility(View.GONE);
        activity.findView(R.id.file_list_normal_bottom_layout).setVisibility(View.GONE);

        searchEdit = (EditText)searchTitleLayout.findViewById(R.id.search_file_edit_text);
        clearButton = (ImageView)searchTitleLayout.findViewById(R.id.clear_input_button);

        // Key and focus listeners are simply replaced on each call, while the text watcher needs
        // explicit removal below.
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchEdit.setOnFocusChangeListener(new SearchFocusListener(this));
        // The edit text keeps the watcher in its tag, so an earlier search's watcher is replaced.
        if (searchEdit.getTag() != null)
            searchEdit.removeTextChangedListener((TextWatcher)searchEdit.getTag());
        searchEdit.setTag(new SearchTextWatcher(this));
        searchEdit.addTextChangedListener((TextWatcher)searchEdit.getTag());
        clearButton.setOnClickListener(new SearchClearListener(this));
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)ZteCloudDiskApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any exception here, such as searchEdit not yet being set, is logged and the keyboard is
        // left as it is.
        try
        {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {
            Log.v("lll", "some times can't getWindowToken");
        }
    }
}
