/*
 * Manages the multi-select title: the selected-count label and a select-all toggle. The
 * constructor binds the toggle and creates its own MultiSelectBar. The toggle's state exists only
 * in the button's text, which onClick and resetSelectAll compare against string resources. After
 * each toggle, the bar's buttons and the count are recomputed from the new selection.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

import java.util.List;

/**
 * 选择文件个数和Select All按钮适配器
 *
 */
@SuppressWarnings("unchecked")
public final class SelectAllController implements View.OnClickListener
{
    private TextView selectedCountText;

    private TextView selectAllButton;

    private FileListFragment activity;

    private MultiSelectBar multiSelectBar;

    private View multiOperateTitleView;

    public SelectAllController(FileListFragment activity)
    {
        this.activity = activity;
        multiOperateTitleView = activity.findView(R.id.multi_operate_title_view);
        selectedCountText = (TextView)multiOperateTitleView.findViewById(R.id.currentSelectFileNum);
        selectAllButton = (TextView)multiOperateTitleView.findViewById(R.id.selectAll);
        selectAllButton.setOnClickListener(this);
        multiSelectBar = new MultiSelectBar(activity);
        multiSelectBar.bindViews();
    }

    /**
     * 更新选择个数
     */
    public void updateCount()
    {
        // Zero shows the prompt text; otherwise the count is formatted. When every file is
        // selected (e.g. 5 of 5), the toggle switches to its deselect state. It is never switched
        // back here; setSelectAllState(false) or resetSelectAll does that.
        int count = activity.getSelectedFiles().size();
        if (count == 0)
        {
            selectedCountText.setText(ZteCloudDiskApplication.getInstance().getResources().getString(R.string.selectFile));
        }
        else
        {
            selectedCountText.setText(String.format(ZteCloudDiskApplication.getInstance().getResources().getString(
                R.string.multi_file_operate_number), count));
            if (activity.getSelectedFiles().size() == activity.getFileCount())
            {
                setSelectAllState(true);
            }
        }
    }

    /**
     * 更新Select All按钮状态
     */
    public void setSelectAllState(boolean isFull)
    {
        if (isFull)
        {
            selectAllButton.setText(R.string.revSelect);
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_markall_selected, 0, 0);
        }
        else
        {
            selectAllButton.setText(R.string.select);
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_markall, 0, 0);
        }
    }

    public void resetSelectAll()
    {
        // Acts only when the label is currently the deselect text, so calling it in the select
        // state changes nothing.
        if (selectAllButton.getText().toString().equals(ZteCloudDiskApplication.getInstance().getResources().getString(R.string.revSelect)))
        {
            selectAllButton.setText(R.string.select);
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_markall, 0, 0);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.selectAll)
        {
            List activityList = activity.getFiles();
            List selectEntries = activity.getSelectedFiles();
            // The selected list is cleared in place first, so the deselect branch just unchecks
            // rows and the select branch refills it.
            selectEntries.clear();
            if (selectAllButton.getText().toString().equals(ZteCloudDiskApplication.getInstance().getResources().getString(R.string.select)))
            {
                selectEntries.addAll(activityList);
                int size = activityList == null ? 0 : activityList.size();
                for (int i = 0; i < size; i++)
                {
                    // Row positions 0 to size-1 are checked to match the file list order.
                    activity.setItemChecked(i, true);
                }
                setSelectAllState(true);
            }
            else
            {
                int unSelectCount = activityList.size();
                for (int i = 0; i < unSelectCount; i++)
                {
                    activity.setItemChecked(i, false);
                }
                setSelectAllState(false);
            }
            // After deselecting, the empty selection enables share, since no directory is left in
            // it.
            multiSelectBar.updateButtons(selectEntries);
            updateCount();
        }
    }
}
