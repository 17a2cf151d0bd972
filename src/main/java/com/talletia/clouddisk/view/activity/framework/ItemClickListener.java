/*
 * Handles a tap on a row of either transfer list, choosing the list by the checked tab. In edit
 * mode the tap toggles that row's selection in the adapter, updates its check mark and refreshes
 * the selection count and select-all button. Outside edit mode the tap opens the task's local file
 * through FileOpener or shows a toast.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.dialog.FileOpener;

import java.io.File;
import java.util.List;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final TransferListFragment fragment;

	ItemClickListener(TransferListFragment transferListFragment) {
		fragment = transferListFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// downloadRadio is tested first, so when neither radio is checked a tap does nothing.
		if (fragment.downloadRadio.isChecked()) {
			// A position past a list that shrank since the rows were drawn is ignored.
			if (position < TransferListFragment.downloadTasks.size()) {
				TransferTask transferTask = (TransferTask) TransferListFragment.downloadTasks.get(position);
				if (fragment.downloadAdapter.isEditable()) {
					// Membership in the adapter's selected tasks, not the row's check mark,
					// decides whether this tap selects or deselects the row.
					List list = fragment.downloadAdapter.getSelectedTasks();
					if (list.contains(transferTask)) {
						fragment.downloadAdapter.removeTask(transferTask);
						fragment.downloadAdapter.setChecked(position, false);
					} else {
						fragment.downloadAdapter.addTask(transferTask);
						fragment.downloadAdapter.setChecked(position, true);
					}
					fragment.updateSelectionInfo(list.size(), TransferListFragment.downloadTasks.size());
					fragment.downloadAdapter.notifyDataSetChanged();
				} else if (transferTask.getState() == 110) {
					openFile(transferTask);
				} else {
					Toast.makeText(ZteCloudDiskApplication.getInstance(), fragment.getResources().getString(R.string.download_sucsuss_open), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (fragment.uploadRadio.isChecked()) {
			if (position < TransferListFragment.uploadTasks.size()) {
				TransferTask transferTask = (TransferTask) TransferListFragment.uploadTasks.get(position);
				// Mirrors the download branch using uploadAdapter and uploadTasks, with the same
				// toggle rule.
				if (fragment.uploadAdapter.isEditable()) {
					List list = fragment.uploadAdapter.getSelectedTasks();
					if (list.contains(transferTask)) {
						fragment.uploadAdapter.removeTask(transferTask);
						fragment.uploadAdapter.setChecked(position, false);
					} else {
						fragment.uploadAdapter.addTask(transferTask);
						fragment.uploadAdapter.setChecked(position, true);
					}
					fragment.updateSelectionInfo(list.size(), TransferListFragment.uploadTasks.size());
					fragment.uploadAdapter.notifyDataSetChanged();
				} else {
					// Upload items open the local file at getUrlString() whatever their state.
					openFile(transferTask);
				}
			}
		}
	}

	private void openFile(TransferTask transferTask) {
		// Opening needs a local file to exist at getUrlString(); when there is none, a "file not exist" toast
		// is shown.
		File f = new File(transferTask.getUrlString());
		if (f.exists()) {
			new FileOpener().open(f);
		} else {
			Toast.makeText(ZteCloudDiskApplication.getInstance(), fragment.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

};
