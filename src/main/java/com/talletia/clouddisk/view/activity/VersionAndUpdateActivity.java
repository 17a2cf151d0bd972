/*
 * Version screen that shows the installed version, links to the service agreement and offers an
 * update. It starts from the UpdateInfo passed in the UPDATE_INFO extra. If that info already
 * marks an update, the button opens the update dialog directly; otherwise it runs UpdateCheckTask
 * behind a progress dialog and handles the answer in onUpdateChecked. checkTask holds the running
 * check so onDestroy can cancel it, and progressDialog is set only when such a check starts.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.UpdateInfo;
import com.talletia.clouddisk.listener.UpdateCallback;
import com.talletia.clouddisk.task.UpdateCheckTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

public class VersionAndUpdateActivity extends BaseActivity implements View.OnClickListener, UpdateCallback {

    private ImageView backButton;

    private TextView agreementLink;

    private Button updateButton;

    private TextView currentVersionInfo;

    /**
     * Read from the intent in onCreate and replaced only by a check result that has an update.
     */
    UpdateInfo updateInfo;

    /**
     * Created when a check starts and dismissed in onUpdateChecked.
     */
    private CustomAlertDialog progressDialog;

    private UpdateCheckTask checkTask;

    /**
     * The content text is the update label followed by updateInfo.summary; the positive button
     * goes to OpenUpdateUrlListener and the negative one offers to update later.
     */
    private void showUpdateDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this, AlertType.AlertWithContent);
        dialog.setPositiveListener(new OpenUpdateUrlListener(this, dialog));
        dialog.setContentText(getResources().getString(R.string.updateInfo) + updateInfo.summary).setTitleText(
                getResources().getString(R.string.updateTitle));
        dialog.setNegativeText(getResources().getString(R.string.updateLater));
        dialog.setPositiveText(getResources().getString(R.string.update_now));
        dialog.show();
    }

    @Override
    public final void onUpdateChecked(UpdateInfo result) {
        // The progress dialog is dismissed first, and checkTask is cleared so onDestroy does not
        // try to cancel a finished task.
        progressDialog.dismiss();
        checkTask = null;
        // hasUpdate marks that an update is available; only then is the stored updateInfo replaced.
        if (result.hasUpdate) {
            updateInfo = result;
            showUpdateDialog();
        } else {
            // No update: an info dialog is shown with its positive button hidden and only an OK
            // button.
            CustomAlertDialog dialog = new CustomAlertDialog(this, AlertType.AlertWithContent);
            dialog.setContentText(getResources().getString(R.string.check_version_the_newtest_title))
                    .setTitleText(getResources().getString(R.string.versionInfo)).hidePositiveButton()
                    .setNegativeText(getResources().getString(R.string.ok));
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.update_version_button:
            // A known update skips the network check and goes straight to the dialog.
            if (updateInfo.hasUpdate) {
                showUpdateDialog();
            } else {
                // Without a network the click shows nothing and starts no task.
                if (CloudDiskUtils.isNetworkConnected()) {
                    progressDialog = new CustomAlertDialog(this, AlertType.AlertWithProgressbar);
                    progressDialog.setProgressText(getResources().getString(R.string.checkup_new_version_ing));
                    progressDialog.show();
                    checkTask = new UpdateCheckTask(this);
                    checkTask.execute();
                }
            }
            break;
        case R.id.baidu_service_agrrement_link:
            intent = new Intent(VersionAndUpdateActivity.this, BaiduServiceAgreementActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_and_update_layout);
        backButton = (ImageView) findViewById(R.id.back);
        agreementLink = (TextView) findViewById(R.id.baidu_service_agrrement_link);
        // The agreement label is wrapped in an underline tag and parsed as HTML so it reads like a
        // link.
        agreementLink.setText(Html.fromHtml("<u>" + getString(R.string.baidu_service_agreement) + "</u>"));
        currentVersionInfo = (TextView) findViewById(R.id.current_verion_info);
        updateButton = (Button) findViewById(R.id.update_version_button);
        currentVersionInfo.setText(CloudDiskUtils.getVersionName());
        // SettingsActivity puts this extra when opening the screen; the url check below needs it
        // to be present.
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("UPDATE_INFO");
        // The button label depends on whether the passed info carries an update url, while the
        // click handler decides by hasUpdate.
        if (CloudDiskUtils.isNotEmpty(updateInfo.url)) {
            updateButton.setText(getResources().getString(R.string.new_version_available));
        } else {
            updateButton.setText(getResources().getString(R.string.checkup_version));
        }
        backButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled; cancel(true) may interrupt its worker
        // thread.
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) { // 取消检查任务
            checkTask.cancel(true);
        }
    }
}
