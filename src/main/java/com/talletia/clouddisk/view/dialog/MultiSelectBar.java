/*
 * Drives the bottom bar shown in multi-select mode, with download, copy, cut, share and more. The
 * constructor caches the title and bottom layouts. bindViews must run before updateButtons or
 * onClick, since they use the buttons it finds. updateButtons sets the share and cut states from
 * the current selection. Each action checks that something is selected, leaves multi-select mode,
 * and passes the selection to a transfer launcher, a share task, or a copy or move operation via
 * PasteOperation's clipboard.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.CopyOperation;
import com.talletia.clouddisk.service.task.MoveOperation;
import com.talletia.clouddisk.service.task.PasteOperation;
import com.talletia.clouddisk.service.task.TransferLauncher;
import com.talletia.clouddisk.task.ShareLinkTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

import java.util.List;

/**
 * 管理多选模式下的底部按钮
 *
 */
public final class MultiSelectBar implements View.OnClickListener
{
    private FileListFragment activity;
    private View normalBottomLayout;
    private View multiOperateBottomLayout;
    private View multiOperateTitleView;
    private View fileListTitle;

    private TextView downloadButton;
    private TextView copyButton;
    private TextView cutButton;
    private TextView shareButton;
    private TextView moreButton;
    
    /**
     * constructer
     */
    public MultiSelectBar(FileListFragment activity)
    {
        this.activity = activity;
        multiOperateBottomLayout = activity.findView(R.id.file_list_multi_operate_bottom_layout);
        normalBottomLayout = activity.findView(R.id.file_list_normal_bottom_layout);
        multiOperateTitleView = activity.findView(R.id.multi_operate_title_view);
        fileListTitle =activity.findView(R.id.file_list_title);
    }

    /**
     * find views
     */
    public void bindViews()
    {
        downloadButton = (TextView)multiOperateBottomLayout.findViewById(R.id.btnDownload);
        copyButton = (TextView)multiOperateBottomLayout.findViewById(R.id.btnCopy);
        cutButton = (TextView)multiOperateBottomLayout.findViewById(R.id.btnCut);
        shareButton = (TextView)multiOperateBottomLayout.findViewById(R.id.btnShare);
        moreButton = (TextView)multiOperateBottomLayout.findViewById(R.id.btnMore);

        downloadButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

    }

    /**
     * 根据用户多选的Files的属性设置底部按钮的状态
     */
    public void updateButtons(final List<PcsFileEntry> fileList)
    {
        // A single directory anywhere in the list disables sharing, and the loop stops at the
        // first one. An empty list leaves sharing enabled.
        boolean hasDirectory = false;
        for (PcsFileEntry file : fileList)
        {
            if (file.isDirectory)
            {
                hasDirectory = true;
                break;
            }
        }

        if (!hasDirectory)
        {
            shareButton.setEnabled(true);
            shareButton.setTextColor(ZteCloudDiskApplication.getInstance().getResources().getColor(R.color.bottom_view_text_color));
            shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_share_link_holo_light, 0, 0);
        }
        else
        {
            shareButton.setEnabled(false);
            shareButton.setTextColor(0xff888888);
            shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_share_link_disabled_holo_light, 0, 0);
        }

        // hasSpecialFolder affects only the cut button here; copy is left enabled.
        boolean hasCustomDir = CloudDiskUtils.hasSpecialFolder(fileList);
        if (hasCustomDir)
        {
            cutButton.setEnabled(false);
            cutButton.setTextColor(0xff888888);
            cutButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_move_to_disabled_holo_light, 0, 0);
        }
        else
        {
            cutButton.setEnabled(true);
            cutButton.setTextColor(ZteCloudDiskApplication.getInstance().getResources().getColor(R.color.bottom_view_text_color));
            cutButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_move_to_holo_light, 0, 0);
        }
    }

    private boolean checkSelection()
    {
        // With zero selected, a long toast asks for at least one file and the caller does nothing.
        if (activity.getSelectedFiles().size() <= 0)
        {
            Toast
                .makeText(ZteCloudDiskApplication.getInstance(),
                    ZteCloudDiskApplication.getInstance().getResources().getString(R.string.selectAtleastOneFile),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Leaves multi-select mode: swaps the title and bottom bars back, clears the rows' check marks
     * and reloads the directory.
     */
    private void restoreNormalBar()
    {
        fileListTitle.setVisibility(View.VISIBLE);
        multiOperateBottomLayout.setVisibility(View.GONE);
        normalBottomLayout.setVisibility(View.VISIBLE);
        multiOperateTitleView.setVisibility(View.GONE);
        activity.clearSelection();
        activity.reloadCurrentDir();
    }

    @Override
    public void onClick(View v)
    {
        FileActionMenu actionMenu;
        switch (v.getId())
        {
            case R.id.btnDownload:
                if (checkSelection())
                {
                    // More than 100 files shows an alert with only a close button and starts
                    // nothing, leaving multi-select mode and the selection as they were. Exactly
                    // 100 still downloads.
                    if (activity.getSelectedFiles().size() > 100)
                    {
                        CustomAlertDialog dialog =
                            new CustomAlertDialog(activity.getActivity(), AlertType.AlertWithContent);
                        dialog.setContentText(
                                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.max_twenty_download_num)).setTitleText(
                            		ZteCloudDiskApplication.getInstance().getResources().getString(R.string.alert_title)).hidePositiveButton().setNegativeText(
                            		ZteCloudDiskApplication.getInstance().getResources().getString(R.string.file_detail_close));
                        dialog.show();
                    }
                    else
                    {
                        // restoreNormalBar clears only the rows' check marks; getSelectedFiles
                        // still holds the selection.
                        restoreNormalBar();
                        final TransferLauncher launcher = new TransferLauncher();
                        launcher.startTransfers(activity.getSelectedFiles());
                    }
                }
                break;
            case R.id.btnShare:
                // Share, copy and cut also need the network. Because && short-circuits, the
                // empty-selection toast still appears offline, but a non-empty selection offline
                // does nothing at all.
                if (checkSelection() && CloudDiskUtils.isNetworkConnected())
                {
                    restoreNormalBar();
                    ShareLinkTask shareTask =
                        new ShareLinkTask(activity.getActivity(), activity.getSelectedFiles());
                    shareTask.execute();
                }
                break;
            case R.id.btnCopy:
                if (checkSelection() && CloudDiskUtils.isNetworkConnected())
                {
                    restoreNormalBar();
                    PasteOperation copyAction = new CopyOperation(activity);
                    // The selection is stored on PasteOperation's static clipboard before the
                    // destination step is started with ACTION_COPY.
                    PasteOperation.setClipboard(activity.getSelectedFiles());
                    copyAction.chooseDestination(PastePanel.ACTION_COPY);
                }
                break;
            case R.id.btnCut:
                if (checkSelection() && CloudDiskUtils.isNetworkConnected())
                {
                    restoreNormalBar();
                    PasteOperation action = new MoveOperation(activity);
                    // Same flow as copy, but with a MoveOperation and ACTION_MOVE.
                    PasteOperation.setClipboard(activity.getSelectedFiles());
                    action.chooseDestination(PastePanel.ACTION_MOVE);
                }
                break;
            case R.id.btnMore:
                // A new FileActionMenu is made on each tap. buildPopup must come before showAt,
                // and the button states are set after the popup is already shown. No selection
                // check runs here; the menu disables its own buttons when nothing is selected.
                actionMenu = new FileActionMenu(activity);
                actionMenu.buildPopup();
                actionMenu.showAt(moreButton);
                actionMenu.updateButtonStates();
                break;
        }

    }
}
