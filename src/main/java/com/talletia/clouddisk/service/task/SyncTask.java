package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.task.PasteTask;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

public final class SyncTask extends PasteOperation{

	public SyncTask(FileListFragment f) {
		super(f);
	}

	/**
	 * Fills the inherited items for the folder, then pastes them asynchronously with the app's
	 * client.
	 */
	public void startSync(String folderName) {
		prepareItems(folderName);
		new PasteTask(items,ZteCloudDiskApplication.getInstance().getCloudClient()).execute(new Void[0]);
	}
	

}
