/*
 * Applies the user's pick in the same-name dialog: stores the choice key in preferences, shows its
 * label in the owner's text view and closes the dialog.
 */
package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.listener.ActionListener;

/**
 * 同名情况选择
 */
public final class SameNameChoiceListener implements ActionListener {

	final SameNameDialog owner;
	
	public SameNameChoiceListener(SameNameDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick() {
		int choice = owner.dialog.getCheckedItem();

		String resultKey = "overwrite";
		String resultValue = ZteCloudDiskApplication.getInstance().getString(
				R.string.same_name_file_overwirte);
		// Index 1 means rename, matching the item order built in SameNameDialog.show; any other
		// index keeps overwrite.
		if (choice == 1) {
			resultKey = "rename";
			resultValue = ZteCloudDiskApplication.getInstance().getString(
					R.string.same_name_file_rename);
		}
		AppPreferences.setUploadSameNameHandling(resultKey);
		owner.choiceView.setText(resultValue);
		owner.dialog.dismiss();
	}
}
