/*
 * Handles, on the handler's thread, the result of the folder step: message 0 queues the selected
 * files for upload to the received folder, message 1 reports failure; both finish the activity,
 * and other codes are ignored.
 */
package com.talletia.clouddisk.service.task;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 处理分享消息
 */
final class ShareMessageHandler extends Handler {
	
	final ShareIntentHandler owner;

	ShareMessageHandler(ShareIntentHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Network is checked again because it may have dropped while the folder request ran;
			// if so the activity closes without uploading.
			if (!CloudDiskUtils.isNetworkConnected()) {
				owner.activity.finish();
			} else {
				Toast.makeText(
						owner.activity,
						owner.activity.getResources().getString(
								R.string.add_to_transfer_list), Toast.LENGTH_SHORT)
						.show();
				 
				List<File> uploadList = new ArrayList<File>();
				// selectedFiles was filled before the worker thread started, so it is complete
				// here.
				Iterator selectedFilesIterator = owner.selectedFiles.iterator();
				while (selectedFilesIterator.hasNext()) {
					String filePath = (String) selectedFilesIterator.next();
					uploadList.add(new File(filePath));
				}
				
				TransferHelper transferHelper = new TransferHelper();
				transferHelper.uploadFiles(uploadList,
						StoragePaths.receivedPath);
				
				owner.activity.finish();
			}
			break;
		case 1:
			Toast.makeText(owner.activity,
					owner.activity.getResources()
							.getString(R.string.upload_failed),
					Toast.LENGTH_SHORT).show();
			owner.activity.finish();
			break;
		}
	}
}
