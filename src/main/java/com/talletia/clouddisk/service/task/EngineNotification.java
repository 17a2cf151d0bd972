/*
 * Holds the builder and built notice for the engine download notification with id 4, posted
 * through the static system notifier. cancelNotice removes that notification and clears the
 * downloading flag so play() can start again.
 */
package com.talletia.clouddisk.service.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class EngineNotification {

	static NotificationManager systemNotifier = (NotificationManager) ZteCloudDiskApplication.getInstance().getSystemService(
			Context.NOTIFICATION_SERVICE);

	Notification.Builder builder;

	Notification notice;

	public static void cancelNotice() {
		systemNotifier.cancel(4);
		VideoPlayerEngine.downloading = false;
	}

}
