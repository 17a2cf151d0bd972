/*
 * Enters or leaves multi-select (edit) mode for the checked tab's list on a long press. It first
 * clears the adapter's selected tasks, under taskLock, and its check marks. It then flips the
 * fragment's multi-operate layout and the adapter's editable flag together and reports the
 * adapter's selection count against the tab's task count.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final TransferListFragment fragment;

	ItemLongClickListener(TransferListFragment transferListFragment) {
		fragment = transferListFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (fragment.downloadRadio.isChecked()) {
			// taskLock is the same monitor refreshList holds while it reorders the static task
			// lists.
			synchronized (TransferListFragment.taskLock) {
				fragment.downloadAdapter.clearTasks();
			}
			fragment.downloadAdapter.clearChecked();
			List list = fragment.downloadAdapter.getSelectedTasks();
			if (fragment.downloadAdapter.isEditable()) {
				fragment.setMultiOperateMode(false);
				fragment.downloadAdapter.setEditable(false);
			} else {
				fragment.setMultiOperateMode(true);
				fragment.downloadAdapter.setEditable(true);
			}
			fragment.updateSelectionInfo(list.size(), TransferListFragment.downloadTasks.size());
			fragment.downloadAdapter.notifyDataSetChanged();
			if (TransferListFragment.downloadTasks.size() > 0)
				fragment.emptyTipView.setVisibility(View.GONE);
		} else if (fragment.uploadRadio.isChecked()) {
			synchronized (TransferListFragment.taskLock) {
				fragment.uploadAdapter.clearTasks();
			}
			fragment.uploadAdapter.clearChecked();
			List list = fragment.uploadAdapter.getSelectedTasks();
			if (fragment.uploadAdapter.isEditable()) {
				fragment.setMultiOperateMode(false);
				fragment.uploadAdapter.setEditable(false);
				synchronized (TransferListFragment.taskLock) {
					fragment.uploadAdapter.clearTasks();
				}
			} else {
				fragment.setMultiOperateMode(true);
				fragment.uploadAdapter.setEditable(true);
			}
			fragment.updateSelectionInfo(list.size(), TransferListFragment.uploadTasks.size());
			fragment.uploadAdapter.notifyDataSetChanged();
			if (TransferListFragment.uploadTasks.size() > 0)
				fragment.emptyTipView.setVisibility(View.GONE);
		}
		// Returning true consumes the long press, so the list does not also deliver an item click
		// for it.
		return true;
	}
};
