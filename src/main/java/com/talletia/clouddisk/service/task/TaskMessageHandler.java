/*
 * Dispatches transfer status messages by their what code to the static TokenHelper.manager, or to
 * TokenHelper.handleInvalidToken for code 6; codes without a case, such as 5, are dropped.
 */
package com.talletia.clouddisk.service.task;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

/**
 * 处理传输任务状态消息
 */
final class TaskMessageHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			TokenHelper.handleInvalidToken();
			break;
		case 1:
			// manager must be non-null before these messages arrive, and code 1 expects a String
			// in obj.
			TokenHelper.manager.onUploadSuccess(((String) msg.obj));
			break;
		case 3:
			TokenHelper.manager.onDownloadSuccess();
			break;
		case 0:
			TokenHelper.manager.resetTabState();
			// Code 0 shows the toast only when obj equals the task-not-finished text exactly; a
			// null obj just resets the tabs.
			if (msg.obj != null && ((String) msg.obj).equals("task not finished,cancel startTask")) {
				Toast.makeText(
						ZteCloudDiskApplication.getInstance(),
						ZteCloudDiskApplication.getInstance().getResources().getString(R.string.server_is_pause_waiting),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			TokenHelper.manager.onUploadFailed();
			break;
		case 8:
			TokenHelper.manager.onUploadCancelled();
			break;
		case 4:
			TokenHelper.manager.onDownloadFailed();
			break;
		case 7:
			TokenHelper.manager.onDownloadCancelled();
			break;
		}
	}
}
