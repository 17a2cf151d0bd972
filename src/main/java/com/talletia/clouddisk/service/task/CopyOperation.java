package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.task.CopyTask;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

public final class CopyOperation extends PasteOperation{

	public CopyOperation(FileListFragment fragment) {
		super(fragment);
	}

	/**
	 * Fills the inherited items for the folder, then copies them asynchronously with the app's
	 * client.
	 */
	public void copyTo(String folderName) {
		prepareItems(folderName);
		// Unlike a move, no progress dialog is shown; the result comes back through the
		// application.
		new CopyTask(items,ZteCloudDiskApplication.getInstance().getCloudClient()).execute(new Void[0]);
	}
	

}
