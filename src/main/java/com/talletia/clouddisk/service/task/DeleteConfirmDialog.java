/*
 * Builds and shows a delete confirmation for a list of PcsFileEntry items, or shows a toast when
 * the list is empty. The message names the single item, or counts the folders and files. Pressing
 * the positive button hands control to DeleteClickListener. That listener reads this object's
 * list, activity and dialog fields, so all three must be set before the button is pressed.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import com.baidu.download.PcsFileEntry;

import java.util.List;

/**
 * Dialog for confirming deletion of the folders and files
 * 
 * 
 */
public final class DeleteConfirmDialog {

	public DeleteConfirmDialog(Activity activity, List selectedItems) {
		this.activity = activity;
		this.selectedItems = selectedItems;
	}

	Activity activity;

	/**
	 * Raw list whose elements are each cast to PcsFileEntry, so an element of any other type
	 * throws ClassCastException here.
	 */
	List selectedItems;

	/**
	 * Show confirm dialog in the screen
	 */
	public void confirmDelete() {
		if (selectedItems.size() > 0) {
			int num = selectedItems.size();
			String title;
			String positive;

			if (num == 1) {
				// One item: its display name in quotes.
				title = "\"" + CloudDiskUtils.getDisplayName(((PcsFileEntry) selectedItems.get(0)).path) + "\" "
						+ ZteCloudDiskApplication.getInstance().getString(R.string.will_be_deleted);
			} else {
				// Items are split by isDirectory. For example, 2 folders and 3 files give 2 + dir
				// text + "; 3" + file text + the will-be-deleted text. A list of only files or
				// only folders shows just that one count.
				int dirNum = 0;
				int fileNum = 0;
				for (int i = 0; i < num; i++) {
					if (((PcsFileEntry) selectedItems.get(i)).isDirectory) {
						dirNum++;
					} else {
						fileNum++;
					}
				}

				if (dirNum == 0) {
					title = fileNum + ZteCloudDiskApplication.getInstance().getString(R.string.file)
							+ ZteCloudDiskApplication.getInstance().getString(R.string.will_be_deleted);
				} else if (fileNum == 0) {
					title = dirNum + ZteCloudDiskApplication.getInstance().getString(R.string.dir)
							+ ZteCloudDiskApplication.getInstance().getString(R.string.will_be_deleted);
				} else {
					title = dirNum + ZteCloudDiskApplication.getInstance().getString(R.string.dir) + "; " + fileNum
							+ ZteCloudDiskApplication.getInstance().getString(R.string.file)
							+ ZteCloudDiskApplication.getInstance().getString(R.string.will_be_deleted);
				}

			}

			positive = ZteCloudDiskApplication.getInstance().getString(R.string.delete);

			dialog = new CustomAlertDialog(activity, AlertType.AlertWithContent);
			dialog.setPositiveListener(new DeleteClickListener(this));
			// The built text becomes the dialog content and the delete label becomes its title.
			dialog.setContentText(title).setTitleText(positive);
			dialog.show();

		} else {
			Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getString(R.string.selectAtleastOneFile),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Assigned just before show(). DeleteClickListener dismisses through this field, so it is set
	 * by the time the button can be pressed.
	 */
	CustomAlertDialog dialog;

}
