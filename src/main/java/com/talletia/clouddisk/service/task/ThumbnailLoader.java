/*
 * Loads thumbnails cache first: loadThumbnail decodes the cached image for the md5 and only on a
 * miss starts a ThumbnailTask, recorded by path in the static pendingTasks map so it can be
 * cancelled. The task removes its own entry when it finishes, and ThumbnailSaver writes fetched
 * images back to the same cache path.
 */
package com.talletia.clouddisk.service.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.listener.ImageCallback;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载缩略图
 */
public final class ThumbnailLoader {

	/**
	 * Holds one task per path; a later load of the same path replaces the entry.
	 */
	static HashMap pendingTasks = new HashMap();
	static final float density = ZteCloudDiskApplication.getInstance()
			.getResources().getDisplayMetrics().density;

	public static void cancelAll() {
		// 遍历键的副本，cancelTask 会从表中移除
		for (Object path : new ArrayList<Object>(pendingTasks.keySet())) {
			cancelTask((String) path);
		}
		pendingTasks.clear();
	}

	/**
	 * 保存缩略图到缓存目录
	 */
	static void saveThumbnail(Bitmap bitmap, String md5) {
		CloudDiskUtils.saveBitmap(bitmap, CloudDiskUtils
				.getCacheDirPath().toString(),
				CloudDiskUtils.getCacheImagePath(md5));
	}

	public static void cancelTask(String path) {
		ThumbnailTask thumbnailTask = (ThumbnailTask) pendingTasks.get(path);
		if (thumbnailTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so its callback gets neither
			// onLoaded nor onFailed.
			thumbnailTask.cancel(true);
			pendingTasks.remove(path);
		}
	}

	/**
	 * 加载缩略图
	 * @param path 路径
	 */
	public final void loadThumbnail(String path, String md5,
			ImageCallback callback) {
		callback.onStart();

		String realCachedImagePathName = CloudDiskUtils
				.getCacheImagePath(md5);
		Bitmap bitmap = null;
		File file = new File(realCachedImagePathName);
		if (!file.exists()) {
			bitmap = null;
		} else {
			bitmap = BitmapFactory.decodeFile(realCachedImagePathName);
		}

		// A cached file that fails to decode counts as a miss.
		if (bitmap != null) {
			callback.onLoaded(bitmap);
			return;
		}

		if (CloudDiskUtils.isNetworkConnected()) {
			ThumbnailTask task = new ThumbnailTask(this, path, callback, md5);
			task.execute();
			pendingTasks.put(path, task);
		} else {
			callback.onFailed();
		}
	}

}
