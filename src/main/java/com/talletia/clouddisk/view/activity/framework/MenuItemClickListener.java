/*
 * Acts on taps in the left menu grid by position: 0 opens local file selection for upload, 1 shows
 * a single-choice dialog of photo or recording capture, 2 opens offline download, and 3 opens
 * contacts backup and restore. The positions match the order in which MenuItemList adds the item
 * maps, and every screen is started from the fragment. Any other position does nothing.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.ActionListener;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.ChooseLocalFileUploadActivity;
import com.talletia.clouddisk.view.activity.ContactsBackupRestoreActivity;
import com.talletia.clouddisk.view.activity.OfflineDownloadActivity;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final LeftMenuFragment fragment;

	MenuItemClickListener(LeftMenuFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view,
			int position, long id) {

		switch (position) {

		case 0:
			// Without an external SD card, a short toast is shown and nothing opens.
			if (!CloudDiskUtils.hasExternalSdCard()) {
				Toast.makeText(ZteCloudDiskApplication
						.getInstance(), ZteCloudDiskApplication
						.getInstance().getResources()
						.getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(fragment.getActivity(),
					ChooseLocalFileUploadActivity.class);
			fragment.startActivity(intent);
			break;

		case 1:

			// The order of these labels sets the checked index ChoiceListener reads: 0 for
			// picture, 1 for recording.
			String[] uploadType = {
					ZteCloudDiskApplication.getInstance().getResources()
							.getString(R.string.picture_upload),
					ZteCloudDiskApplication.getInstance().getResources()
							.getString(R.string.record_upload) };

			CustomAlertDialog choiceDialog = new CustomAlertDialog(fragment
					.getActivity(), AlertType.AlertWithSingleChoice);
			choiceDialog
					.setTitleText(ZteCloudDiskApplication
							.getInstance().getString(R.string.selecte_upload));
			ActionListener listener = new ChoiceListener(fragment, choiceDialog);
			choiceDialog.setSingleChoiceItemsNoCheckMark(uploadType, listener);
			// No positive button is shown; ChoiceListener reads the choice and dismisses the
			// dialog itself.
			choiceDialog.hidePositiveButton();
			choiceDialog.show();
			break;

		case 2:
			intent = new Intent(fragment.getActivity(),
					OfflineDownloadActivity.class);
			fragment.startActivity(intent);
			break;

		case 3:
			intent = new Intent(fragment.getActivity(),
					ContactsBackupRestoreActivity.class);
			fragment.startActivity(intent);
			break;
		}
	}
}
