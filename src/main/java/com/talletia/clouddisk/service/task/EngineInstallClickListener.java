/*
 * Positive button of the install prompt. It dismisses the dialog, sets the shared downloading flag
 * so play() shows a toast meanwhile, and passes the engine's download listener to a_2.a().a.
 */
package com.talletia.clouddisk.service.task;

import android.view.View;

import com.baidu.cyberplayer.sdk.a_2;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

final class EngineInstallClickListener implements View.OnClickListener {

	EngineInstallClickListener(VideoPlayerEngine engine,
			CustomAlertDialog alertDialog) {
		owner = engine;
		dialog = alertDialog;
	}

	final VideoPlayerEngine owner;
	final CustomAlertDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		VideoPlayerEngine.downloading = true;
		a_2.a().a(owner.downloadListener);
	}
}
