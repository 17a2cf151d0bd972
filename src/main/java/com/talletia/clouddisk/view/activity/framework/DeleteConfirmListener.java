/*
 * Runs when the delete dialog's positive button is pressed. It closes the dialog and leaves
 * multi-select mode. Only while the network is usable does it start a background delete of the
 * checked tab's selected tasks and then clear that adapter's check marks.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;

import com.talletia.clouddisk.task.DeleteTransfersTask;
import com.talletia.clouddisk.util.CloudDiskUtils;

final class DeleteConfirmListener implements View.OnClickListener {

	final TransferListFragment fragment;

	DeleteConfirmListener(TransferListFragment transferListFragment) {
		fragment = transferListFragment;
	}

	@Override
	public void onClick(View view) {
		fragment.deleteDialog.dismiss();
		fragment.cancelMultiSelect();
		if (CloudDiskUtils.isNetworkUsable()) {
			if ((fragment.downloadRadio.isChecked()) && (fragment.downloadAdapter.getSelectedTasks().size() > 0)) {
				new DeleteTransfersTask(fragment.getActivity(), fragment.downloadAdapter, true).execute(new Void[0]);
				fragment.downloadAdapter.clearChecked();
			} else if (fragment.uploadAdapter.getSelectedTasks().size() > 0) {
				new DeleteTransfersTask(fragment.getActivity(), fragment.uploadAdapter, false).execute(new Void[0]);
				fragment.uploadAdapter.clearChecked();
			}
		}
	}
};
