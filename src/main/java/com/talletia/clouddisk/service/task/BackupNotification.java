/*
 * Shows the contacts backup status as one system notification with id 3, built once in a singleton
 * and re-posted in place. The constructor creates it with a custom layout and a tap intent that
 * reopens the backup screen. showProgress and showMessage each install a fresh view with new text
 * and ticker, then post again. Progress posts overwrite the flags with non-clearable, while
 * message posts add auto-cancel to the flags already set. cancelNotice removes every notification
 * of the app, not only this one.
 */
package com.talletia.clouddisk.service.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.activity.ContactsBackupRestoreActivity;

/**
 * 
 * @ Description: 通讯录备份的通知，显示处理进度，出错时候也显示出来
 */
public final class BackupNotification {

	/**
	 * Created eagerly at class load, as is the notifier field, so the application instance must
	 * already exist when this class is first used.
	 */
	private static BackupNotification instance = new BackupNotification();

	public static BackupNotification getInstance() {
		return instance;
	}
	
	private Notification notice;

	private final NotificationManager notifier = (NotificationManager) ZteCloudDiskApplication.getInstance().getSystemService(
			Context.NOTIFICATION_SERVICE);


	private BackupNotification() {
		Intent notificationIntent = new Intent(
				ZteCloudDiskApplication.getInstance(),
				ContactsBackupRestoreActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent with request code 2 and
		// replaces its extras instead of creating another one.
		PendingIntent contentIntent = PendingIntent.getActivity(
				ZteCloudDiskApplication.getInstance(), 2,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews contentView = new RemoteViews(ZteCloudDiskApplication
				.getInstance().getPackageName(), R.layout.backup_notification_layout);
		// 设置 图片，通过资源id的方式获得资源
		contentView.setImageViewResource(R.id.image,
				R.drawable.ic_notification_mail_transmission);
		contentView.setTextViewText(R.id.backup_context,
				ZteCloudDiskApplication.getInstance().getString(R.string.backuping));
		notice = new Notification.Builder(ZteCloudDiskApplication.getInstance())
				.setSmallIcon(R.drawable.stat_transmission)
				.setTicker(ZteCloudDiskApplication.getInstance().getString(R.string.backuping))
				.setContentIntent(contentIntent).build();
		// Each show method installs a fresh view afterwards.
		notice.contentView = contentView;
	}
	
	public void showMessage(int msgResId) {
		notice.tickerText = ZteCloudDiskApplication.getInstance().getString(msgResId);
		// The OR keeps any FLAG_NO_CLEAR left by an earlier showProgress, so a message shown after
		// progress carries both flags.
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(ZteCloudDiskApplication
				.getInstance().getPackageName(), R.layout.backup_notification_layout);
		// 设置 图片，通过资源id的方式获得资源
		contentView.setImageViewResource(R.id.image,
				R.drawable.ic_notification_mail_transmission);
		contentView.setTextViewText(R.id.backup_context,
				ZteCloudDiskApplication.getInstance().getString(msgResId));
		notice.contentView = contentView;
		int idN = 3;
		// The fixed id 3 makes each call replace the previous backup notification instead of
		// adding a second one.
		notifier.notify(idN, notice);
	}

	public void showProgress(int tickerResId,int textResId) {
		notice.tickerText = ZteCloudDiskApplication.getInstance().getString(tickerResId);
		// Plain assignment drops every earlier flag, including the auto-cancel bit added by
		// showMessage.
		notice.flags = Notification.FLAG_NO_CLEAR;
		RemoteViews contentView = new RemoteViews(ZteCloudDiskApplication
				.getInstance().getPackageName(), R.layout.backup_notification_layout);
		// 设置 图片，通过资源id的方式获得资源
		contentView.setImageViewResource(R.id.image,
				R.drawable.ic_notification_mail_transmission);
		contentView.setTextViewText(R.id.backup_context,
				ZteCloudDiskApplication.getInstance().getString(textResId));
		notice.contentView = contentView;
		int idN = 3;
		notifier.notify(idN, notice);
	}

	public void cancelNotice() {
		notifier.cancelAll();
	}
}
