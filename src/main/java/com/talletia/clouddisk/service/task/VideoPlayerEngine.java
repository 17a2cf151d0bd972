/*
 * Entry point for playing a video through an external player engine. play() shows a toast while an
 * engine download is running, and fetches the stream when a_2.a().a() returns true. Otherwise it
 * asks whether to install the engine. The handler, the download listener, the playlist thread and
 * the install click listener all read this object's package-private fields. downloading is static,
 * so one flag is shared by every instance.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.cyberplayer.sdk.a_2;
import com.baidu.cyberplayer.sdk.c;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * 百度播放器引擎的播放入口，引擎未安装时提示下载安装
 */
public final class VideoPlayerEngine {

	public VideoPlayerEngine(Activity activity, String url) {
		this.activity = activity;
		playUrl = url;
		// Runs at construction with the application context, before play() or the install listener
		// call a_2.a().
		a_2.a(ZteCloudDiskApplication.getInstance());
	}

	Activity activity;

	EngineNotification notification;

	String playUrl;

	Handler handler = new EngineHandler(this);

	void fetchPlaylist() {
		PlaylistFetchThread playListThread = new PlaylistFetchThread(this);
		playListThread.start();
	}

	c downloadListener = new EngineDownloadListener(this);

	static boolean downloading = false;

	protected void showInstallFailed() {

		// Reached from handler case 6, and it expects notification to have been set by case 2
		// earlier.
		notification.builder.setProgress(0, 0, false);
		notification.builder.setContentTitle(
				ZteCloudDiskApplication.getInstance().getString(
						R.string.download_install_engine_failed)).setContentText("").setAutoCancel(true);
		notification.notice = notification.builder.build();
		EngineNotification.systemNotifier.notify(4, notification.notice);
	}

	/**
	 * Plays the video, or offers to install the engine first
	 */
	public void play() {
		if (downloading) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.downloading_engine),
					Toast.LENGTH_SHORT).show();
		} else if (a_2.a().a()) {
			fetchPlaylist();
		} else {
			CustomAlertDialog installEngineDialog = new CustomAlertDialog(
					activity, AlertType.AlertWithContent);
			installEngineDialog.setContentText(
					activity.getString(R.string.download_engine_alert_content))
					.setPositiveText(activity.getString(R.string.install_now));

			installEngineDialog
					.setPositiveListener(new EngineInstallClickListener(this,
							installEngineDialog));
			installEngineDialog.show();
		}
	}

}
