/*
 * Switches to the upload tab when its radio button becomes checked. It moves the tab marker and
 * hides the download list and the empty tip, then either shows the upload empty tip or, outside
 * edit mode, shows the upload list reordered by refreshList.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;
import android.widget.CompoundButton;

final class UploadTabListener implements CompoundButton.OnCheckedChangeListener {

	final TransferListFragment fragment;

	UploadTabListener(TransferListFragment transferListFragment) {
		fragment = transferListFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored here; the download tab's listener handles its own switch.
		if (isChecked) {
			fragment.downloadSelectedTab.setVisibility(View.INVISIBLE);
			fragment.uploadSelectedTab.setVisibility(View.VISIBLE);
			fragment.downloadList.setVisibility(View.GONE);
			fragment.emptyTipView.setVisibility(View.GONE);
			if (TransferListFragment.uploadTasks.isEmpty())
				fragment.showEmptyUploadTip();
			else if (!fragment.uploadAdapter.isEditable()) {
				fragment.uploadList.setVisibility(View.VISIBLE);
				fragment.refreshList(TransferListFragment.uploadTasks);
				fragment.uploadAdapter.notifyDataSetChanged();
			}
		}
	}
};
