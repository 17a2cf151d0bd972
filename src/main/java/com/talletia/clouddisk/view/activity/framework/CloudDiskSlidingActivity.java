/*
 * Main screen that puts the file list in the centre frame, the left menu behind it, and the
 * transfer list in a second frame handed to the sliding menu. The back key goes first to the file
 * list or the transfer list, depending on the menu state, and falls back to the base handling only
 * when they report it unhandled. Notification intents arriving at launch (after a 500 ms delay) or
 * through onNewIntent call f on the menu and select transfer list index 1 for "upload" or 2 for
 * any other list.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.slidingmenu.lib.SlidingMenu;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.util.ActivityRegistry;

public class CloudDiskSlidingActivity extends ZteSlidingActivity {

	/**
	 * Static so IntentDispatchRunnable can reach it; it holds the menu of the most recently
	 * created instance.
	 */
	public static SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy.
		ActivityRegistry.register(this);

		setContentView(R.layout.middle_fragment);
		setBehindContentView(getLayoutInflater().inflate(R.layout.left_frame,
				null));

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		FileListFragment fileListFragment = new FileListFragment();
		transaction.add(R.id.middle_fragment, fileListFragment);
		transaction.add(R.id.left_frame, new LeftMenuFragment());
		transaction.commit();

		slidingMenu = getSlidingMenu();
		slidingMenu.c();
		slidingMenu.l();
		slidingMenu.j();
		slidingMenu.a(0.35f);

		slidingMenu.a(2);
		slidingMenu.d(R.drawable.shadow);
		slidingMenu.k(R.layout.right_frame);
		slidingMenu.b(1);
		slidingMenu.c(1);

		// The transfer list is added in its own transaction, only after right_frame has been
		// handed to the menu above.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.right_frame, new TransferListFragment());
		transaction.commit();
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		ActivityRegistry.unregister(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While h reports false, the file list gets the key first; it returns true when it
			// consumed the back press.
			if (!slidingMenu.h()) {
				FileListFragment fileListFragment = (FileListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.middle_fragment);

				boolean handled = fileListFragment.handleBackPressed();
				return handled ? handled : super.onKeyUp(keyCode, event);
			} else if (slidingMenu.i()) {
				TransferListFragment transferListFragment = (TransferListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.right_frame);
				boolean handled = transferListFragment.cancelMultiSelect();

				return handled ? handled : super.onKeyUp(keyCode, event);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// The launch intent is handled after 500 ms by IntentDispatchRunnable, which repeats the
		// checks of handleIntent.
		new Handler().postDelayed(new IntentDispatchRunnable(this), 500);
	}

	private void handleIntent(Intent intent) {

		// Only an isNotify extra equal to "true" is acted on; the null check comes first so equals
		// is never called on a missing extra.
		if ((intent.getStringExtra("isNotify") != null)
				&& (intent.getStringExtra("isNotify").equals("true"))) {

			slidingMenu.f();

			String currentList = intent.getStringExtra("currentList");
			if (currentList != null) {

				TransferListFragment transferListFragment = (TransferListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.right_frame);
				if (currentList.equals("upload")) {
					transferListFragment.onIndex(1);
				} else {
					transferListFragment.onIndex(2);
				}
			}
		}
	}
}
