/*
 * Shows a small popup with Rename and Delete for the file list's current selection. Callers must
 * call buildPopup, then showAt, then updateButtonStates. buildPopup binds the buttons and creates
 * the popup, and the other two need those fields. Each click dismisses the popup. When the network
 * is connected, it then returns the list to its normal bars and opens a rename or delete-confirm
 * dialog on the selection.
 */
package com.talletia.clouddisk.view.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.DeleteConfirmDialog;
import com.talletia.clouddisk.service.task.RenameDialog;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * 管理More菜单组件
 *
 */
public final class FileActionMenu implements View.OnClickListener
{
    private FileListFragment activity;

    private PopupWindow popupWindow;

    private TextView renameButton;

    private TextView deleteButton;

    private View contentView;

    /**
     * Width in density-independent units, converted to pixels in buildPopup.
     */
    private final int popupWidth = 90;

    public FileActionMenu(FileListFragment activity)
    {
        contentView = LayoutInflater.from(ZteCloudDiskApplication.getInstance()).inflate(
            R.layout.menu_popup_window_view, null);
        this.activity = activity;
    }

    /**
     * 重置Bottom按钮
     */
    private void restoreBottomBar()
    {
        // Swaps the multi-select title and bottom bar back to the normal ones, then clears the
        // check marks and reloads the current directory.
        activity.findView(R.id.file_list_multi_operate_bottom_layout).setVisibility(View.GONE);
        activity.findView(R.id.file_list_normal_bottom_layout).setVisibility(View.VISIBLE);
        activity.findView(R.id.multi_operate_title_view).setVisibility(View.GONE);
        activity.findView(R.id.file_list_title).setVisibility(View.VISIBLE);
        activity.clearSelection();
        activity.reloadCurrentDir();
    }

    /**
     * create popupWindow
     */
    public PopupWindow buildPopup()
    {
        // The buttons are looked up and bound on every call, but the PopupWindow is created only
        // once per menu object.
        deleteButton = (TextView)contentView.findViewById(R.id.btnDelete);
        renameButton = (TextView)contentView.findViewById(R.id.btnRename);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        if (null == popupWindow)
        {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            // For example, density 2.0 gives 90 × 2 = 180 pixels; the cast drops any fraction, so
            // 1.33 gives 119.
            int width = (int)(popupWidth * metric.density);
            // it's wrap content
            int height = LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(contentView, width, height);
        }
        return popupWindow;
    }

    /**
     * show the popupWindow
     */
    public void showAt(View anchor)
    {
        // buildPopup must have run first, or popupWindow is null here. The background drawable
        // together with focusable and outside-touchable lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * 刷新Rename和Delete菜单项的显示状态
     */
    public void updateButtonStates()
    {
        // Rename needs exactly one selected file, so 0 or 2+ disables it and greys its text.
        if ((activity.getSelectedFiles().size() > 1) || (activity.getSelectedFiles().size() == 0))
        {
            renameButton.setEnabled(false);
            renameButton.setTextColor(0xff888888);
        }
        else
        {
            renameButton.setEnabled(true);
            renameButton.setTextColor(ZteCloudDiskApplication.getInstance().getResources().getColor(R.color.popup_text_view_color));
        }
        // Delete needs at least one selected file, none of which is flagged by
        // CloudDiskUtils.hasSpecialFolder.
        if (activity.getSelectedFiles().size() == 0 || CloudDiskUtils.hasSpecialFolder(activity.getSelectedFiles()))
        {
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(0xff888888);
        }
        else
        {
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(ZteCloudDiskApplication.getInstance().getResources().getColor(R.color.popup_text_view_color));
        }
    }

    @Override
    public void onClick(View v)
    {
        DeleteConfirmDialog deleteConfirmDlg;
        // The popup is dismissed first on any click, even when the network check below then does
        // nothing.
        popupWindow.dismiss();
        switch (v.getId())
        {
            case R.id.btnDelete:
                if (CloudDiskUtils.isNetworkConnected())
                {
                    // restoreBottomBar clears only the rows' check marks; getSelectedFiles still
                    // holds the selection.
                    restoreBottomBar();
                    deleteConfirmDlg = new DeleteConfirmDialog(activity.getActivity(), activity.getSelectedFiles());
                    deleteConfirmDlg.confirmDelete();
                }
                break;
            case R.id.btnRename:
                if (CloudDiskUtils.isNetworkConnected())
                {
                    restoreBottomBar();
                    RenameDialog renameDlg =
                        new RenameDialog(activity.getActivity(), activity.getCurrentPath(), (PcsFileEntry)activity.getSelectedFiles().get(0));
                    renameDlg.showDialog();
                }
                break;
        }
    }

}
