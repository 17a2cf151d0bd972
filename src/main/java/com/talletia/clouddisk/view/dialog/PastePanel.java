/*
 * Shows the paste bar after copy or cut has been chosen, then performs the paste into whichever
 * directory is current at that point. showPastBar swaps the normal bar for the paste bar and shows
 * the new-folder button. bindViews relabels the right button as paste and binds both buttons.
 * Either button restores the normal bar. Only paste then runs CopyOperation.copyTo or
 * MoveOperation.moveTo on the current path.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.CopyOperation;
import com.talletia.clouddisk.service.task.MoveOperation;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * 管理执行操作（copy或者cut）后的底部操作按钮
 *
 */
public final class PastePanel implements View.OnClickListener
{
    private FileListFragment activity;
    private View normalBottomLayout;
    private RelativeLayout pastBottomLayout;
    /**
     * Holds ACTION_COPY (1) or ACTION_MOVE (2); any other value makes paste only restore the bar.
     */
    private int action;
    private Button cancelButton;
    private Button pasteButton;

    /**
     * Codes passed in as the action; MultiSelectBar also passes them to chooseDestination.
     */
    public static int ACTION_COPY = 1;
    public static int ACTION_MOVE = 2;

    /**
     * constructer
     * 
     * @param action is copy or cut?
     */
    public PastePanel(int action, FileListFragment activity)
    {
        this.activity = activity;
        this.action = action;
        normalBottomLayout = activity.findView(R.id.file_list_normal_bottom_layout);
        pastBottomLayout = (RelativeLayout)activity.findView(R.id.file_list_past_bottom_layout);
    }

    private void restoreNormalBar()
    {
        // Besides swapping the bars back, this refreshes the list adapter and makes task_ani
        // visible again.
        pastBottomLayout.setVisibility(View.GONE);
        normalBottomLayout.setVisibility(View.VISIBLE);
        activity.refreshAdapter();
        activity.findView(R.id.task_ani).setVisibility(View.VISIBLE);

    }
    /**
     * find views
     */
    public void bindViews()
    {
        cancelButton = (Button)activity.findView(R.id.leftButton);
        pasteButton = (Button)activity.findView(R.id.rightButton);
        pasteButton.setText(ZteCloudDiskApplication.getInstance().getResources().getString(R.string.paste));

        cancelButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
    }

    /**
     * 显示按钮
     */
    public void showPastBar()
    {
        pastBottomLayout.setVisibility(View.VISIBLE);
        normalBottomLayout.setVisibility(View.GONE);
        activity.setNewDirButtonVisible(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // These visibility changes run before the switch, so cancel and paste both end with the
        // normal bar showing and the new-folder button hidden.
        normalBottomLayout.setVisibility(View.VISIBLE);
        pastBottomLayout.setVisibility(View.GONE);
        activity.setNewDirButtonVisible(View.GONE);
        switch (v.getId())
        {
            case R.id.leftButton:
                restoreNormalBar();
                break;
            case R.id.rightButton:
                restoreNormalBar();
                if (action == ACTION_COPY)
                {
                    // This local named action shadows the field inside the block; the field was
                    // already tested above.
                    CopyOperation action = new CopyOperation(activity);
                    // The path is read at click time, so the target is the directory the user
                    // navigated to while the bar was shown.
                    action.copyTo(activity.getCurrentPath());
                }
                else if (action == ACTION_MOVE)
                {
                    MoveOperation action = new MoveOperation(activity);
                    action.moveTo(activity.getCurrentPath());
                }
                break;

        }
    }
}
