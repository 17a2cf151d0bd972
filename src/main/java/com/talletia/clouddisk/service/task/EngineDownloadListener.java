/*
 * Turns download callbacks into messages for the engine's handler. Each message is passed straight
 * to handleMessage, so it runs on the calling thread rather than being queued.
 */
package com.talletia.clouddisk.service.task;

import android.os.Bundle;
import android.os.Message;

import com.baidu.cyberplayer.sdk.c;

final class EngineDownloadListener implements c {

	EngineDownloadListener(VideoPlayerEngine engine) {
		owner = engine;
	}

	final VideoPlayerEngine owner;

	@Override
	public int a(int total, int current) {
		// Equal counts mean the download is complete and send what 4. Otherwise what 3 carries
		// total and current in a Bundle for the progress bar.
		if (total == current) {
			Message msg = Message.obtain(owner.handler, 4);
			owner.handler.handleMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("total", total);
			bundle.putInt("current", current);
			Message msg = Message.obtain(owner.handler, 3, bundle);
			owner.handler.handleMessage(msg);
		}

		return 0;
	}

	@Override
	public void a(int status) {
		VideoPlayerEngine.downloading = false;
		// The downloading flag is cleared first, so play() is usable again. Status 0 leads to
		// fetching the playlist through what 5, and any other status to the failure notice through
		// what 6.
		if (status == 0) {
			Message msg = Message.obtain(owner.handler, 5);
			owner.handler.handleMessage(msg);
		} else {
			Message msg = Message.obtain(owner.handler, 6);
			owner.handler.handleMessage(msg);
		}
	}

	@Override
	public boolean a() {
		// What 2 creates the engine download notification that later progress messages update.
		Message msg = Message.obtain(owner.handler, 2);
		owner.handler.handleMessage(msg);
		return true;
	}
}
