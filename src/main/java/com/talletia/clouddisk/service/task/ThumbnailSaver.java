/*
 * Writes a fetched bitmap to the cache path built from the task's imagePath, which holds the md5
 * from loadThumbnail, so the next load finds it.
 */
package com.talletia.clouddisk.service.task;

import android.graphics.Bitmap;

/**
 * 保存缩略图
 */
final class ThumbnailSaver implements Runnable{

	final ThumbnailTask task;
	final Bitmap bitmap; 
	
	ThumbnailSaver(ThumbnailTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		ThumbnailLoader.saveThumbnail(bitmap, task.imagePath);
	}
}
