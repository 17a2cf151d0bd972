/*
 * Settings screen that shows the signed-in account, its storage quota, the transfer and download
 * preferences, and entry points to update checking, feedback, sharing and cache clearing. onCreate
 * binds the views, routes their clicks to the single onClick switch and fills the preference
 * labels from AppPreferences. It then starts two background tasks: AccountInfoTask reports back
 * through onLoaded or onError to fill the quota text and bar, and UpdateCheckTask reports back
 * through onUpdateChecked. The last useful update result is kept in updateInfo and handed to the
 * version screen on click. The download-directory picker returns its choice through
 * onActivityResult with request code 1.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.UpdateInfo;
import com.talletia.clouddisk.data.TransferProgress;
import com.talletia.clouddisk.listener.UpdateCallback;
import com.talletia.clouddisk.listener.WifiSettingAction;
import com.talletia.clouddisk.service.task.AccountInfoProvider;
import com.talletia.clouddisk.service.task.SameNameDialog;
import com.talletia.clouddisk.task.AccountInfoTask;
import com.talletia.clouddisk.task.UpdateCheckTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * 设置列表界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, DataCallback, UpdateCallback {

    private ImageView userIcon;

    private TextView userName;

    private TextView sizeInfo;

    private ProgressBar sizeProgress; // 容量进度条

    private LinearLayout wifiSettingsLayout; // Wifi下传输设置

    private TextView wifiSettingsContent;

    private ImageView backButton;

    private LinearLayout downloadDirLayout; // 主动下载保存路径设置

    private TextView downloadDirContent;

    private RelativeLayout versionAndUpdateLayout;

    private ImageView newVersionFlag;

    /**
     * Holds the most recent transfer-mode dialog; a new one replaces it on each click of the Wi-Fi
     * setting row.
     */
    private CustomAlertDialog dialog;

    private TextView feedbackView;

    private TextView shareAppView;

    private TextView clearTempFileView;

    private LinearLayout sameNameHandleLayout;

    private TextView sameNameFileContent;

    private TextView webUrlView;

    private final String TAG = "SettingsActivity";

    /**
     * Replaced in onUpdateChecked only by a result whose url is non-empty, so a later empty result
     * does not wipe an earlier update.
     */
    private UpdateInfo updateInfo = new UpdateInfo();

    Handler handler = new SettingsMessageHandler(this);

    // 在后台线程中清除缓存
    final void clearCache() {
        new Thread(new ClearTempFileRunnable(this)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        sizeInfo = (TextView) findViewById(R.id.size_info);
        sizeProgress = (ProgressBar) findViewById(R.id.size_progressbar);
        wifiSettingsLayout = (LinearLayout) findViewById(R.id.wifi_settings_layout);
        wifiSettingsContent = (TextView) findViewById(R.id.wifi_settings_content);
        backButton = (ImageView) findViewById(R.id.back);
        downloadDirLayout = (LinearLayout) findViewById(R.id.downlaod_dir_layout);
        downloadDirContent = (TextView) findViewById(R.id.downlaod_dir_content);
        versionAndUpdateLayout = (RelativeLayout) findViewById(R.id.version_and_update);
        newVersionFlag = (ImageView) findViewById(R.id.new_version_flag);
        feedbackView = (TextView) findViewById(R.id.feedback);
        shareAppView = (TextView) findViewById(R.id.shareApp);
        clearTempFileView = (TextView) findViewById(R.id.clear_temp_file);
        sameNameHandleLayout = (LinearLayout) findViewById(R.id.same_name_handle_layout);
        sameNameFileContent = (TextView) findViewById(R.id.same_name_file_content);
        webUrlView = (TextView) findViewById(R.id.web_url);
        userIcon.setOnClickListener(this);
        wifiSettingsLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadDirLayout.setOnClickListener(this);
        versionAndUpdateLayout.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        clearTempFileView.setOnClickListener(this);
        sameNameHandleLayout.setOnClickListener(this);
        webUrlView.setOnClickListener(this);
        // Placeholder shown until AccountInfoTask reports back through onLoaded or onError.
        sizeInfo.setText(R.string.loading);
        wifiSettingsContent.setText(AppPreferences.isNetByWifiOnly() ? getResources().getString(R.string.only_wifi)
                : getResources().getString(R.string.wifi_and_data));
        // Only the stored value "rename" changes the label; any other value leaves the layout's
        // default text in place.
        final String uploadSameNameHandle = AppPreferences.getUploadSameNameHandling();
        if (uploadSameNameHandle.equals("rename")) {
            sameNameFileContent.setText(getResources().getString(R.string.same_name_file_rename));
        }
        showDownloadDir(AppPreferences.getDownloadDir());
        // Without a network the quota request is not started, and the error text is shown at once
        // instead of the loading placeholder.
        if (CloudDiskUtils.isNetworkConnected()) {
            new AccountInfoTask(this).execute();
        } else {
            sizeInfo.setText(getResources().getString(R.string.get_quato_info_error));
        }
        // UpdateCheckTask reports back through onUpdateChecked, which shows the new-version flag
        // when an update URL is present.
        new UpdateCheckTask(this).execute();
    }

    /**
     * Shows a download directory with a leading "/mnt" or "/storage" prefix cut off, for example
     * "/mnt/sdcard/Download" becomes "/sdcard/Download" and "/storage/emulated/0" becomes
     * "/emulated/0". A null directory means no storage space and goes to showToastAndExit. Called
     * from onCreate and from onActivityResult.
     */
    private void showDownloadDir(String dir) {
        if (dir == null) {
            CloudDiskUtils.showToastAndExit(getResources().getString(R.string.no_store_space));
        } else if (dir.startsWith("/mnt")) {
            downloadDirContent.setText(dir.substring(4, dir.length()));
        } else if (dir.startsWith("/storage")) {
            downloadDirContent.setText(dir.substring(8, dir.length()));
        } else {
            downloadDirContent.setText(dir);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Account name and avatar are refreshed on each resume rather than once in onCreate, so
        // they reflect changes made while another screen, such as the one opened from the avatar,
        // was in front.
        userName.setText(CloudDiskUtils.getAccountName());
        // An AccountInfoProvider is constructed before the static loadAvatar call; the instance
        // itself is not kept.
        new AccountInfoProvider(this);
        userIcon.setImageBitmap(AccountInfoProvider.loadAvatar());
    }

    /**
     * Receives the quota result as a TransferProgress; the text is built as the used space followed
     * by the total space.
     */
    @Override
    public final void onLoaded(Object dataObj, String path) {
        // The result object is cast to TransferProgress; the path argument is not used here. The
        // text is each size passed through formatSize and joined with a slash.
        TransferProgress data = (TransferProgress) dataObj;
        String total = CloudDiskUtils.formatSize(data.totalSpace);
        String used = CloudDiskUtils.formatSize(data.usedSpace);
        sizeInfo.setText(used + "/" + total);
        // Values are scaled to MB, or to KB when the used space is 1000000 bytes or less, so they fit
        // the int range of the ProgressBar. For example, 5000000000 bytes becomes 5000.
        if (data.usedSpace > 1000000) {
            sizeProgress.setMax((int) (data.totalSpace / 1000000));
            sizeProgress.setProgress((int) (data.usedSpace / 1000000));
        } else {
            sizeProgress.setMax((int) (data.totalSpace / 1000));
            sizeProgress.setProgress(0);
        }
    }

    @Override
    public final void onError(CloudException e) {
        // Only the error code is logged; the quota text falls back to the same message used when
        // there is no network.
        Log.d(TAG, "settings handle exception is " + e.getErrorCode());
        sizeInfo.setText(getResources().getString(R.string.get_quato_info_error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results and other request codes are ignored; request code 1 is the one used
        // when starting SelectDownloadDirActivity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { // 设置主动保存路径
                // The picker returns the chosen path in the DOWNLOAD_DIR extra; if the extra is
                // missing, getStringExtra gives null and showDownloadDir takes its no-storage
                // branch.
                String filePath = intent.getStringExtra("DOWNLOAD_DIR");
                showDownloadDir(filePath);
            }
        }
    }

    @Override
    public final void onUpdateChecked(UpdateInfo result) {
        // An empty url means no update: the flag stays hidden and updateInfo keeps its earlier
        // value.
        if (CloudDiskUtils.isNotEmpty(result.url)) {
            newVersionFlag.setVisibility(View.VISIBLE);
            updateInfo = result;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.user_icon:
            // A RemoteException from starting the account screen is only printed, and the click
            // ends there.
            try {
                new AccountInfoProvider(this).startAuthActivity();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        case R.id.wifi_settings_layout:
            boolean isWifiOnly = AppPreferences.isNetByWifiOnly();
            // Index 0 is the Wi-Fi-only entry and 1 the Wi-Fi-and-data entry, matching the order
            // of items below, so the current preference appears checked.
            int checkItem = isWifiOnly ? 0 : 1;
            String[] items = { getResources().getString(R.string.only_wifi),
                    getResources().getString(R.string.wifi_and_data) };
            dialog = new CustomAlertDialog(this, AlertType.AlertWithSingleChoice);
            dialog.setTitleText(getString(R.string.upload_download_pass));
            // The choice is handled by WifiSettingAction, which is given the dialog and the
            // summary label; with the positive button hidden there is no separate confirm step.
            dialog.setSingleChoiceItems(items, checkItem, new WifiSettingAction(dialog, wifiSettingsContent));
            dialog.hidePositiveButton();
            dialog.show();
            break;
        case R.id.downlaod_dir_layout:
            // Request code 1 must match the check in onActivityResult for the chosen directory to
            // be shown on return.
            startActivityForResult(new Intent(this, SelectDownloadDirActivity.class), 1);
            break;
        case R.id.version_and_update:
            Intent toUpdateIntent = new Intent(this, VersionAndUpdateActivity.class);
            Bundle info = new Bundle();
            // updateInfo starts as an empty UpdateInfo, so the extra is never null even before any
            // check has finished.
            info.putSerializable("UPDATE_INFO", updateInfo);
            toUpdateIntent.putExtras(info);
            startActivity(toUpdateIntent);
            break;
        case R.id.feedback:
            startActivity(new Intent(this, FeedBackActivity.class));
            break;
        case R.id.shareApp:
            Intent sendIntent = new Intent();
            sendIntent.setClass(this, ShareCloudDiskActivity.class);
            startActivity(sendIntent);
            break;
        case R.id.clear_temp_file:
            CustomAlertDialog alertDialog = new CustomAlertDialog(this, AlertType.AlertWithContent);
            alertDialog.setTitleText(getResources().getString(R.string.clear_temp_file)).setContentText(
                    getResources().getString(R.string.clear_temp_file_alert));
            // Clearing starts only from the positive button of this confirmation dialog; the
            // listener receives both the activity and the dialog.
            alertDialog.setPositiveListener(new ClearCacheDialogListener(this, alertDialog));
            alertDialog.show();
            break;
        case R.id.same_name_handle_layout:
            // The dialog is given this activity and the same-name label shown on this screen.
            new SameNameDialog(this, sameNameFileContent).show();
            break;
        case R.id.web_url:
            Uri uri = Uri.parse("http://cloud.example/portal/index.html");
            // Opens the portal page in whichever app handles ACTION_VIEW for that address.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(webIntent);
            break;
        default:
            break;
        }

    }

}
