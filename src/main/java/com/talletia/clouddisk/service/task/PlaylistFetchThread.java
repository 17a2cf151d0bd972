/*
 * Requests a streaming URL for the engine's playUrl in the M3U8_320_240 format on a background
 * thread. Only when the error code is 0 does it post the URL to the handler as what 1 to open the
 * player; any other result is dropped.
 */
package com.talletia.clouddisk.service.task;

import android.os.Message;

import com.baidu.download.StreamResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

final class PlaylistFetchThread extends Thread {
	PlaylistFetchThread(VideoPlayerEngine manager) {
		owner = manager;
	}

	final VideoPlayerEngine owner;

	@Override
	public void run() {
		StreamResult rst = ZteCloudDiskApplication.getInstance().getCloudClient()
				.getStreamingUrl(owner.playUrl, "M3U8_320_240");

		if (rst.status.errorCode == 0) {
			Message msg = Message.obtain(owner.handler, 1, rst.url);
			owner.handler.sendMessage(msg);
		}

	}
}
