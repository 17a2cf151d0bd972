/*
 * Lazily builds and caches one notification for downloads and one for uploads. Both have a custom
 * layout and a tap intent that opens the matching transfer list in the sliding activity.
 * getNotification is the entry point, and the singleton instance holds no state because both
 * notices live in static fields. Callers receive the cached object, so changes they make to it
 * persist for later callers.
 */
package com.talletia.clouddisk.service.task;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.NotificationType;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;

/**
 * 
 * @ Description: 下载和上传各用一个notification
 */
public final class TransferNotifications {

	private static TransferNotifications instance = new TransferNotifications();

	public static TransferNotifications getInstance() {
		return instance;
	}

	private TransferNotifications() {
	}

	public static Notification getNotification(NotificationType what) {
		if (what == NotificationType.downloadNotification) {
			// Built on first request only, and later calls return the same object, so resource
			// text that changes afterwards is not picked up.
			if (downloadNotice == null) {
				downloadNotice = buildNotification(
						ZteCloudDiskApplication.getInstance().getString(
								R.string.download_begin),
						ZteCloudDiskApplication.getInstance().getString(
								R.string.download_ing));
			}
			return downloadNotice;
		} else if (what == NotificationType.uploadNotification) {
			if (uploadNotice == null) {
				uploadNotice = buildNotification(
						ZteCloudDiskApplication.getInstance().getString(
								R.string.upload_begin),
						ZteCloudDiskApplication.getInstance().getString(
								R.string.upload_ing));
			}
			return uploadNotice;
		}

		// Any other type, including null, yields null.
		return null;
	}

	private static Notification downloadNotice;

	private static Notification uploadNotice;

	private static Notification buildNotification(CharSequence title,
			String contentText) {
		Intent notificationIntent = new Intent(
				ZteCloudDiskApplication.getInstance(),
				CloudDiskSlidingActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("isNotify", "true");
		PendingIntent contentIntent = null;

		// The ticker title decides which list opens: download_begin gives currentList download
		// with request code 1, and upload_begin gives upload with code 2. The distinct codes keep
		// the two PendingIntents apart despite the same target activity. Any other title leaves
		// contentIntent null.
		if (title
				.equals(ZteCloudDiskApplication.getInstance().getString(
						R.string.download_begin))) {
			notificationIntent.putExtra("currentList", "download");
			contentIntent = PendingIntent.getActivity(
					ZteCloudDiskApplication.getInstance(), 1,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (title.equals(ZteCloudDiskApplication.getInstance().getString(
				R.string.upload_begin))) {
			notificationIntent.putExtra("currentList", "upload");
			contentIntent = PendingIntent.getActivity(
					ZteCloudDiskApplication.getInstance(), 2,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		RemoteViews contentView = new RemoteViews(ZteCloudDiskApplication.getInstance()
				.getPackageName(), R.layout.notification_layout);
		contentView.setImageViewResource(R.id.image,
				R.drawable.ic_notification_mail_transmission);
		contentView.setTextViewText(R.id.text, contentText);
		contentView.setTextViewText(R.id.title, ZteCloudDiskApplication
				.getInstance().getString(R.string.notification_title));

		Notification notice = new Notification.Builder(ZteCloudDiskApplication.getInstance())
				.setSmallIcon(R.drawable.stat_transmission).setTicker(title) // 状态栏显示文字
				.setContentIntent(contentIntent).build();
		notice.contentView = contentView; // 更新任务直接显示到界面上

		return notice;
	}
}
