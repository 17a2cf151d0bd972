/*
 * Pops up the More menu under an anchor view, with refresh, sort, multi-select and settings
 * entries for a file list fragment. buildPopup must run before showAt: it binds the four buttons
 * to this listener and creates the popup once. Each click dismisses the popup. It then hands off
 * to a fresh loader or sorter, the fragment's multi-select toggle, or the settings screen.
 */
package com.talletia.clouddisk.view.dialog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.FileListLoader;
import com.talletia.clouddisk.service.task.FileSorter;
import com.talletia.clouddisk.view.activity.SettingsActivity;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * 管理More按钮后弹出的菜单
 *
 */
public final class MoreMenu implements View.OnClickListener
{
    private FileListFragment activity;
    private PopupWindow popupWindow;
    private View contentView;

    private TextView sortButton;
    private TextView multiChoiceButton;
    private TextView settingsButton;
    private TextView refreshButton;

    /**
     * Converted to pixels in buildPopup; for example, density 1.5 gives 120 × 1.5 = 180 pixels.
     */
    private final int popupWidth = 120;

    public MoreMenu(FileListFragment activity)
    {
        this.activity = activity;
        contentView = LayoutInflater.from(ZteCloudDiskApplication.getInstance()).inflate(
            R.layout.file_list_menu_popup_window_view, null);
    }

    public PopupWindow buildPopup()
    {
        sortButton = (TextView)contentView.findViewById(R.id.sort_button);
        multiChoiceButton = (TextView)contentView.findViewById(R.id.multi_choice_button);
        settingsButton = (TextView)contentView.findViewById(R.id.settings_button);
        refreshButton = (TextView)contentView.findViewById(R.id.refresh_button);

        sortButton.setOnClickListener(this);
        multiChoiceButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // The popup is built only once, while the button lookups and listeners above are redone on
        // each call.
        if (null == popupWindow)
        {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = (int)(popupWidth * metric.density);
            int height = LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(contentView, width, height);
        }
        return popupWindow;
    }

    public void showAt(View anchor)
    {
        // Background, focusable and outside-touchable are set together so a touch outside closes
        // the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        // Dismissed before dispatch, so the popup does not stay over the dialog or screen the
        // click opens.
        popupWindow.dismiss();
        switch (v.getId())
        {
            case R.id.refresh_button:
                // A new loader is made per click, and showLoading starts the refresh.
                FileListLoader loader = new FileListLoader(activity);
                loader.showLoading();
                break;
            case R.id.sort_button:
                FileSorter fileSorter = new FileSorter(activity);
                fileSorter.showSortDialog();
                break;
            case R.id.multi_choice_button:
                activity.toggleMultiSelect();
                break;
            case R.id.settings_button:
                // Settings is started from the fragment's hosting activity.
                intent = new Intent(activity.getActivity(), SettingsActivity.class);
                activity.getActivity().startActivity(intent);
                break;
        }
    }
}
