/*
 * Switches to the download tab when its radio button becomes checked. It moves the tab marker and
 * hides the upload list and the empty tip, then either shows the download empty tip or, outside
 * edit mode, shows the download list reordered by refreshList.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;
import android.widget.CompoundButton;

final class DownloadTabListener implements CompoundButton.OnCheckedChangeListener {

	final TransferListFragment fragment;

	DownloadTabListener(TransferListFragment transferListFragment) {
		fragment = transferListFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored here; the upload tab's listener handles its own switch.
		if (isChecked) {
			fragment.downloadSelectedTab.setVisibility(View.VISIBLE);
			fragment.uploadSelectedTab.setVisibility(View.INVISIBLE);
			fragment.uploadList.setVisibility(View.GONE);
			fragment.emptyTipView.setVisibility(View.GONE);
			if (TransferListFragment.downloadTasks.isEmpty())
				fragment.showEmptyDownloadTip();
			else if (!fragment.downloadAdapter.isEditable()) {
				fragment.downloadList.setVisibility(View.VISIBLE);
				fragment.refreshList(TransferListFragment.downloadTasks);
				fragment.downloadAdapter.notifyDataSetChanged();
			}
		}
	}
};
