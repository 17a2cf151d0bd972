/*
 * Shows a single-choice dialog for how uploads handle a name clash, preselecting the stored
 * setting; the listener it installs reads back the dialog and choiceView fields set here.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * 同名弹出框
 */
public final class SameNameDialog {

	private Activity activity;
	TextView choiceView;
	CustomAlertDialog dialog;

	public SameNameDialog(Activity activity, TextView choiceView) {
		this.activity = activity;
		this.choiceView = choiceView;
	}

	public final void show() {
		int checkedId = 0;
		String dialogResult = AppPreferences
				.getUploadSameNameHandling();
		// Only the stored value rename preselects index 1; any other value preselects overwrite.
		if (dialogResult.equals("rename")) {
			checkedId = 1;
		}

		String overWriteStr = ZteCloudDiskApplication
				.getInstance()
				.getResources()
				.getString(
						R.string.same_name_file_overwirte);
		String renameStr = ZteCloudDiskApplication
				.getInstance()
				.getResources()
				.getString(
						R.string.same_name_file_rename);

		// This order fixes the indexes the listener decodes: 0 is overwrite, 1 is rename.
		final String[] items = { overWriteStr,
				renameStr };

		dialog = new CustomAlertDialog(activity,
				AlertType.AlertWithSingleChoice);
		dialog.setTitleText(ZteCloudDiskApplication.getInstance().getString(
				R.string.same_name_file_title));
		dialog.setSingleChoiceItems(items, checkedId, new SameNameChoiceListener(this));
		// With no positive button, picking an item is what closes the dialog, through the
		// listener.
		dialog.hidePositiveButton();

		dialog.show();
	}
}
