/*
 * Starts contacts backup or restore through the BackupManager singleton and mirrors its state in a
 * non-cancelable CustomAlertDialog. The activity registers itself as the application's refresh
 * listener in onCreate and clears it in onDestroy. onComplete, the SimpleCallback method, either
 * updates the open dialog or builds a new one; it is also called right after a restore starts. The
 * last backup time is fetched by a FileMetaTask for the backup archive and arrives through onMeta
 * or onMetaError. At startup, any manager mode other than -1 reopens the progress dialog.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.download.FileMetaInfo;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.SimpleCallback;
import com.talletia.clouddisk.listener.MetaListener;
import com.talletia.clouddisk.service.task.BackupManager;
import com.talletia.clouddisk.task.FileMetaTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * 通讯录备份恢复
 */
public class ContactsBackupRestoreActivity extends BaseActivity implements View.OnClickListener, SimpleCallback,
        MetaListener {

    private ImageView backButton;
    private LinearLayout backupLayout;
    private LinearLayout restoreLayout;
    private TextView lastBackupTimeView;
    /**
     * Null until the first showProgressDialog; each later call builds a new dialog and overwrites
     * this reference.
     */
    CustomAlertDialog progressDialog;
    /**
     * Bar of the current progressDialog; it is set only in showProgressDialog, so updateProgress
     * needs a dialog to have been shown first.
     */
    private ProgressBar progressBar;
    /**
     * Captured once, but other methods call BackupManager.getInstance() directly as well.
     */
    BackupManager backupManager = BackupManager.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_backup_restore_activity);
        backButton = (ImageView) findViewById(R.id.back);
        backupLayout = (LinearLayout) findViewById(R.id.backup_layout);
        restoreLayout = (LinearLayout) findViewById(R.id.restore_layout);
        lastBackupTimeView = (TextView) findViewById(R.id.last_backup_time);
        backButton.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        // Registered before any dialog exists; onComplete copes with a null progressDialog by
        // building one.
        ZteCloudDiskApplication.getInstance().setRefreshListener(this);
        fetchLastBackupTime();
        // 检查启动时备份或恢复是否正在进行。
        if (backupManager.getMode() != -1) {
            showProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        ZteCloudDiskApplication.getInstance().clearRefreshListener();
        // onCreate shows the dialog again while an operation runs
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateProgress(final String status) {
        // status must be non-null. It is matched against the three percentage strings, e.g. the
        // seventy_percentage text sets 70 of 100; any other status hides the bar only once the
        // manager reports finished, and otherwise leaves it unchanged.
        if (status.equals(getResources().getString(R.string.thirty_percentage))) {
            progressBar.setMax(100);
            progressBar.setProgress(30);
        } else if (status.equals(getResources().getString(R.string.seventy_percentage))) {
            progressBar.setMax(100);
            progressBar.setProgress(70);
        } else if (status.equals(getResources().getString(R.string.ninety_percentage))) {
            progressBar.setMax(100);
            progressBar.setProgress(90);
        } else if (backupManager.isFinished()) {
            // 备份/恢复完成
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 取得上次备份时间
     */
    final void fetchLastBackupTime() {
        // Without network the label keeps its previous text and no request is sent.
        if (CloudDiskUtils.isNetworkConnected()) {
            lastBackupTimeView.setText(getResources().getString(R.string.get_last_backup_time));
            // The result arrives through onMeta or onMetaError of MetaListener.
            new FileMetaTask("/apps/zte/_b_a_c_k_u_p_/_b_a_c_k_u_p_.zip", this).execute();
        }
    }

    /**
     * Refreshes the last backup time once a backup has finished.
     */
    final void refreshBackupTimeIfFinished() {
        // A new metadata request is made only when the status text equals backup_finish.
        if (BackupManager.getInstance().getStatusMessage()
                .equals(getResources().getString(R.string.backup_finish))) {
            fetchLastBackupTime();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
            finish();
            break;
            case R.id.backup_layout:
            // Backup starts and the dialog opens only with network; otherwise the tap does
            // nothing.
            if (CloudDiskUtils.isNetworkConnected()) {
                backupManager.startBackup();
                showProgressDialog();
            }
            break;
            case R.id.restore_layout:
            if (CloudDiskUtils.isNetworkConnected()) {
                // The label is compared with the advice text that onMetaError sets for code 31066,
                // so restore is refused only after that code; while the time is still loading, the
                // check passes.
                if (lastBackupTimeView.getText().equals(getString(R.string.notbackup_advisedoit))) {
                    Toast.makeText(this, getString(R.string.notbackup_advisedoit), Toast.LENGTH_SHORT).show();
                    break;
                }
                backupManager.startRestore();
                // onComplete opens the progress dialog right after the restore starts, or
                // refreshes it if one is already showing.
                onComplete();
            }
            break;
            default:
            break;
        }
    }

    /**
     * show progres dialog
     */
    private void showProgressDialog() {
        progressDialog = new CustomAlertDialog(ContactsBackupRestoreActivity.this, AlertType.AlertWithContent);
        String status = BackupManager.getInstance().getStatusMessage();
        // The title comes from the manager's mode and is null when the mode is neither 0 nor 1.
        progressDialog.setTitleText(getOperationText()).setContentText(status).showHorizontalProgress();
        setupDialogButtons();
        // Both flags are off so the dialog closes only through its buttons.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Must be fetched before updateProgress, which dereferences progressBar.
        progressBar = progressDialog.getProgressBar();
        updateProgress(status);

    }

    /**
     * Setup Dialog Buttons for backup and restore progress Dialog
     */
    private void setupDialogButtons() {
        // When finished there is a single OK button with the retry listener; while running there
        // are run-in-background and cancel. Both branches replace the negative listener, so the
        // dialog's default dismiss-on-negative no longer applies.
        if (backupManager.isFinished()) {
            // 备份/恢复完成
            progressDialog.hidePositiveButton().setNegativeText(getResources().getString(R.string.ok))
                    .setNegativeListener(new BackupRestoreRetryListener(this));
        } else {
            // 正在备份或恢复
            progressDialog.setPositiveText(getResources().getString(R.string.run_background))
                    .setPositiveListener(new BackupRestoreConfirmListener(this));
            progressDialog.setNegativeText(getResources().getString(R.string.cancel))
                    .setNegativeListener(new BackupRestoreCancelListener(this));
        }
    }

    /**
     * get operation text
     * 
     * @return return the operation
     */
    private String getOperationText() {
        String operation = null;
        // Mode 0 gives the backup title and 1 the restore title; any other mode returns null.
        if (BackupManager.getInstance().getMode() == 0) {
            operation = getString(R.string.backup_ing);
        } else if (BackupManager.getInstance().getMode() == 1) {
            operation = getString(R.string.restore_ing);
        }
        return operation;
    }

    @Override
    public final void onComplete() {
        // A showing dialog is updated in place and its buttons are rebuilt for the finished or
        // running state; otherwise a fresh dialog is shown.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            // 正在备份/恢复：更新对话框状态
            String status = BackupManager.getInstance().getStatusMessage();
            progressDialog.setContentText(status).setTitleText(getOperationText());
            updateProgress(status);
            setupDialogButtons();
        } else {
            showProgressDialog();
        }
    }
    
    @Override
	public final void onMetaError(final int errorCode) {
        // Only code 31066 maps to the not-backed-up advice, the text onClick checks before
        // restoring; every other code shows the failure text.
        if (errorCode == 31066) {
            lastBackupTimeView.setText(getString(R.string.notbackup_advisedoit));
        } else {
            lastBackupTimeView.setText(getString(R.string.get_last_backup_time_failed));
        }
    }

    @Override
    public final void onMeta(final FileMetaInfo metaInfo) {
        // mtime is multiplied by 1000 as a long before formatting, e.g. 1400000000 becomes
        // 1400000000000.
        long lastBackupTime = metaInfo.fileInfo.mtime;
        lastBackupTimeView.setText(getString(R.string.last_backup_time)
                + CloudDiskUtils.formatDate(lastBackupTime * 1000L));
    }
}
