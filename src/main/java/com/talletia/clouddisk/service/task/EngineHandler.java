/*
 * Dispatches the engine's messages by their what code. Code 1 opens the streaming URL in the
 * external player activity, 2 creates the download notification, 3 updates its progress and 4
 * marks it finished. Code 5 fetches the playlist and 6 shows the install failure. Cases 3, 4 and 6
 * use the notification object that case 2 creates, so message 2 must come first. Every post uses
 * id 4, so each one replaces the last.
 */
package com.talletia.clouddisk.service.task;

import android.content.Intent;
import android.net.Uri;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;

final class EngineHandler extends Handler {
	EngineHandler(VideoPlayerEngine manager) {
		owner = manager;
	}

	final VideoPlayerEngine owner;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The URL comes from PlaylistFetchThread, which sends it only after a zero error code.
			String url = (String) msg.obj;
			Intent intent = new Intent("android.intent.action.VIEW");
			final Uri data = Uri.parse(url);
			intent.setClassName("com.baidu.cyberplayer.engine",
					"com.baidu.cyberplayer.engine.PlayingActivity");
			intent.setData(data);
			owner.activity.startActivity(intent);
			break;
		case 5:
			owner.fetchPlaylist();
			break;
		case 2:
			owner.notification = new EngineNotification();
			Intent notificationIntent = new Intent(
					ZteCloudDiskApplication.getInstance(),
					CloudDiskSlidingActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// isNotify is sent as the string false here, while the transfer notifications send
			// true, and request code 4 keeps this PendingIntent apart.
			notificationIntent.putExtra("isNotify", "false");

			PendingIntent contentIntent = PendingIntent
					.getActivity(ZteCloudDiskApplication.getInstance(), 4,
							notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			owner.notification.builder = new Notification.Builder(
					ZteCloudDiskApplication.getInstance())
					.setSmallIcon(R.drawable.stat_transmission).setContentTitle(
							ZteCloudDiskApplication.getInstance().getString(
									R.string.downloading_engine_now))
					.setContentIntent(contentIntent);
			owner.notification.notice = owner.notification.builder.build();
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			// 再发送一次同一个通知
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			break;
		case 3:
			Bundle bundle = (Bundle) msg.obj;
			int million = bundle.getInt("total");
			int per = bundle.getInt("current");
			// The percentage uses integer math with the multiplication first: total 200 and
			// current 50 give 50 * 100 / 200 = 25%. A total of 0 throws ArithmeticException.
			owner.notification.builder.setProgress(million, per, false).setContentText((per * 100 / million)
					+ "%");
			owner.notification.notice = owner.notification.builder.build();
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			break;
		case 4:
			owner.notification.builder.setProgress(0, 0, false);
			owner.notification.builder.setContentTitle(
					ZteCloudDiskApplication.getInstance().getString(
							R.string.download_engine_finished)).setContentText("").setAutoCancel(true);
			owner.notification.notice = owner.notification.builder.build();
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			EngineNotification.systemNotifier.cancel(4);
			break;
		case 6:
			owner.showInstallFailed();
			break;
		default:
			break;
		}
	}
}
