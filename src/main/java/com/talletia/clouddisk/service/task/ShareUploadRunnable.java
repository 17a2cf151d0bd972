package com.talletia.clouddisk.service.task;

import android.os.Message;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.constant.ConstantValues;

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
		com.baidu.b.l uResult = ZteCloudDiskApplication.getInstance()
				.getCloudClient()
				.b(ConstantValues.ROOT_PHONE_APP_DIR);

		// 返回码为 0 或 31061 时继续上传
		if (uResult.a.a == 31061
				|| uResult.a.a == 0) {
			Message authMessage = Message.obtain(owner.handler, 0);
			owner.handler.sendMessage(authMessage);
		} else {
			Message authMessage = Message.obtain(owner.handler, 1);
			owner.handler.sendMessage(authMessage);
		}
	}
}
