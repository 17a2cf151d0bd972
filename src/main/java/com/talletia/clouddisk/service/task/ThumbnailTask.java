/*
 * Fetches one thumbnail from the cloud client in the background, then on the main thread drops its
 * pendingTasks entry, passes the bitmap to the callback and saves it on a separate thread.
 */
package com.talletia.clouddisk.service.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.baidu.download.ThumbnailResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.ImageCallback;

/**
 * 获取缩略图任务
 */
final class ThumbnailTask extends AsyncTask {

	private String path;

	private ImageCallback callback;

	String imagePath;
	final ThumbnailLoader owner;

	public ThumbnailTask(ThumbnailLoader owner, String path,
			ImageCallback callback, String imagePath) {
		this.owner = owner;
		this.path = path;
		this.callback = callback;
		this.imagePath = imagePath;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The size arguments are 850 and 580 divided by screen density and truncated: density 2.0
		// gives 425 and 290, density 3.0 gives 283 and 193.
		ThumbnailResult thumbnail = ZteCloudDiskApplication
				.getInstance()
				.getCloudClient()
				.getThumbnail(path,
						100,
						(int) (850.0F / ThumbnailLoader.density),
						(int) (580.0F / ThumbnailLoader.density));
		return thumbnail;
	}

	@Override
	protected final void onPostExecute(Object result) {
		ThumbnailResult thumbnail = (ThumbnailResult) result;
		ThumbnailLoader.pendingTasks.remove(path);
		if (thumbnail.status.errorCode == 0) {
			Bitmap bitmap = thumbnail.bitmap;
			// Saving runs on its own thread to keep the disk write off the main thread.
			new Thread(new ThumbnailSaver(this, bitmap)).start();
			callback.onLoaded(bitmap);
		} else {
			callback.onFailed();
		}
	}
}
