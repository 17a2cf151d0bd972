package com.talletia.clouddisk.view.activity.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Forwards the lifecycle and content-view calls to the sliding helper, which must exist before any
 * other method runs.
 */
public class ZteSlidingActivity extends FragmentActivity {

	private com.slidingmenu.lib.a.a_2 slidingHelper;

	public final SlidingMenu getSlidingMenu() {

		// Valid only after onCreate has created slidingHelper; an earlier call throws
		// NullPointerException.
		return slidingHelper.b();
	}

	@Override
	public View findViewById(int paramInt) {

		View localView = super.findViewById(paramInt);
		// Fall back to the views held by the sliding menu
		if (localView != null)
			return localView;
		// Ids not found in the activity's own content are looked up in the views the helper holds,
		// so behind-menu ids also resolve.
		return slidingHelper.a(paramInt);
	}

	@Override
	public void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);
		slidingHelper = new com.slidingmenu.lib.a.a_2(this);
		// Set up right after super.onCreate, before subclasses call setContentView or
		// setBehindContentView.
		slidingHelper.a();
	}

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {

		// The helper gets the first chance at each key; only keys it leaves unused reach the
		// framework.
		boolean useKey = slidingHelper.b(paramInt);
		if (!useKey)
			return super.onKeyUp(paramInt, paramKeyEvent);
		return useKey;
	}

	@Override
	public void onPostCreate(Bundle paramBundle) {

		super.onPostCreate(paramBundle);
		// Restores the menu state saved in onSaveInstanceState; the bundle is null on a first
		// launch.
		slidingHelper.a(paramBundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle paramBundle) {

		super.onSaveInstanceState(paramBundle);
		slidingHelper.b(paramBundle);
	}

	public void setBehindContentView(View paramView) {

		// This LayoutParams object is built and discarded, so the behind view gets no params from
		// here.
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		slidingHelper.b(paramView);
	}

	@Override
	public void setContentView(int paramInt) {

		// Every setContentView overload funnels into the two-argument one, so the helper always
		// sees the content view.
		View localView = getLayoutInflater().inflate(paramInt, null);
		setContentView(localView);
	}

	@Override
	public void setContentView(View paramView) {

		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(paramView, localLayoutParams);
	}

	@Override
	public void setContentView(View paramView,
			ViewGroup.LayoutParams paramLayoutParams) {

		super.setContentView(paramView, paramLayoutParams);
		slidingHelper.a(paramView);
	}
}
