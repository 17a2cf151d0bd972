/*
 * Replays the notification handling for the intent that launched the activity, as posted from
 * onPostCreate. When isNotify is "true", it calls f on the shared static menu and picks transfer
 * list index 1 for a currentList of "upload" or 2 for any other non-null value, mirroring the
 * activity's handleIntent.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;

import com.talletia.clouddisk.app.R;

final class IntentDispatchRunnable implements Runnable {
	final CloudDiskSlidingActivity activity;

	IntentDispatchRunnable(CloudDiskSlidingActivity cloudDiskSlidingActivity) {

		activity = cloudDiskSlidingActivity;
	}

	@Override
	public final void run() {

		Intent intent = activity.getIntent();

		if ((intent.getStringExtra("isNotify") != null)
				&& (intent.getStringExtra("isNotify").equals("true"))) {

			CloudDiskSlidingActivity.slidingMenu.f();

			String currentList = intent.getStringExtra("currentList");
			if (currentList != null) {

				TransferListFragment transferListFragment = (TransferListFragment) activity
						.getSupportFragmentManager().findFragmentById(R.id.right_frame);
				if (currentList.equals("upload")) {
					transferListFragment
							.onIndex(1);
				} else {
					transferListFragment
							.onIndex(2);
				}
			}
		}
	}
}
