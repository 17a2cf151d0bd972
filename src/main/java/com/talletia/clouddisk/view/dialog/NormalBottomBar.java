/*
 * Wires the file list's normal bottom bar: new folder, search and more. The constructor finds the
 * bar layout, and bindViews finds the three buttons and binds them to this listener. moreButton is
 * therefore set before any click uses it as the popup anchor. Each click creates a fresh dialog,
 * search controller or More menu.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.service.task.CreateFolderDialog;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * 管理文件Frament中的Normal底部按钮
 *
 */
public final class NormalBottomBar implements View.OnClickListener
{
    private FileListFragment activity;

    private LinearLayout bottomLayout;

    private TextView newDirButton;

    private TextView searchButton;

    private TextView moreButton;

    public NormalBottomBar(FileListFragment activity)
    {
        this.activity = activity;
        bottomLayout = (LinearLayout)activity.findView(R.id.file_list_normal_bottom_layout);
    }

    /**
     * find views
     */
    public void bindViews()
    {
        newDirButton = (TextView)bottomLayout.findViewById(R.id.new_dir_button);
        searchButton = (TextView)bottomLayout.findViewById(R.id.search_button);
        moreButton = (TextView)bottomLayout.findViewById(R.id.more_button);

        newDirButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * create new dir
     */
    public void createNewDir()
    {
        // Opens the folder-creation dialog for the fragment's current path; the false flag is
        // passed through as is.
        new CreateFolderDialog(activity.getCurrentPath(), activity.getActivity(), false).showDialog();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.new_dir_button:
                createNewDir();
                break;
            case R.id.search_button:
                // A new controller is made per click; it rebinds its listeners on the search views
                // each time, replacing the last one's.
                SearchController searchController = new SearchController(activity);
                searchController.showSearch();
                break;
            case R.id.more_button:
                // A new MoreMenu is built per tap and shown as a drop-down under the More button.
                MoreMenu moreMenu = new MoreMenu(activity);
                moreMenu.buildPopup();
                moreMenu.showAt(moreButton);
                break;
        }

    }
}
