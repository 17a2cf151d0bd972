/*
 * Creates the received folder through the cloud client on a worker thread and reports to the
 * owner's handler with message 0 to continue or 1 to fail.
 */
package com.talletia.clouddisk.service.task;

import android.os.Message;

import com.baidu.download.UploadResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.StoragePaths;

/**
 * 分享上传执行类
 */
final class ShareUploadRunnable implements Runnable {

	final ShareIntentHandler owner;

	ShareUploadRunnable(ShareIntentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		UploadResult uResult = ZteCloudDiskApplication.getInstance()
				.getCloudClient()
				.makeDir(StoragePaths.receivedPath);

		// 返回码为 0 或 31061 时继续上传
		if (uResult.status.errorCode == 31061
				|| uResult.status.errorCode == 0) {
			// Message.obtain ties the message to owner.handler, so it is handled on that handler's
			// thread, not here.
			Message authMessage = Message.obtain(owner.handler, 0);
			owner.handler.sendMessage(authMessage);
		} else {
			Message authMessage = Message.obtain(owner.handler, 1);
			owner.handler.sendMessage(authMessage);
		}
	}
}
