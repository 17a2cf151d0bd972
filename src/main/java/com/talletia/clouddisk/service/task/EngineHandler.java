package com.talletia.clouddisk.service.task;

import android.content.Intent;
import android.net.Uri;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ad;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;

final class EngineHandler extends Handler {
	EngineHandler(VideoPlayerEngine manager) {
		owner = manager;
	}

	final VideoPlayerEngine owner;

	/**
	 * Message codes: 1 start playback of URL obj, 5 refetch playlist, 2 create download
	 * notification, 3 progress, 4 finished, 6 install failed. Cases 3, 4 and 6 need case 2 to have
	 * set owner.notification first.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String url = (String) msg.obj;
			// Explicit component in the external engine package; if that package is missing,
			// startActivity throws ActivityNotFoundException.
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
			notificationIntent.putExtra("isNotify", "false");

			// Request code 4 follows the same id used for this notification.
			PendingIntent contentIntent = PendingIntent
					.getActivity(ZteCloudDiskApplication.getInstance(), 4,
							notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			owner.notification.builder = new ad(
					ZteCloudDiskApplication.getInstance())
					.a().a(
							ZteCloudDiskApplication.getInstance().getString(
									R.string.downloading_engine_now))
					.a(contentIntent);
			owner.notification.notice = owner.notification.builder.c();
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			// 再发送一次同一个通知
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			break;
		case 3:
			Bundle bundle = (Bundle) msg.obj;
			int million = bundle.getInt("total");
			int per = bundle.getInt("current");
			// Percentage as integer division, e.g. current 30 of total 120 gives 3000/120 = 25%. A
			// total of 0 would throw; the listener sends total == current as message 4 instead, so
			// 0/0 never reaches here.
			owner.notification.builder.a(million, per).b((per * 100 / million)
					+ "%");
			owner.notification.notice = owner.notification.builder.c();
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			break;
		case 4:
			owner.notification.builder.a(0, 0);
			owner.notification.builder.a(
					ZteCloudDiskApplication.getInstance().getString(
							R.string.download_engine_finished)).b("").b();
			owner.notification.notice = owner.notification.builder.c();
			EngineNotification.systemNotifier.notify(4, owner.notification.notice);
			// The finished state is posted and then removed right away, so it does not stay in the
			// status bar.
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
