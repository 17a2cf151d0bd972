/*
 * Base FragmentActivity that wires a screen into a sliding menu helper from the SlidingMenu
 * library. The helper is created in onCreate, so subclasses must call super.onCreate before any
 * setContentView, setBehindContentView or findViewById call. The helper is also given key-up
 * events, the post-create bundle, the saved state and each content view.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class ZteSlidingActivity extends FragmentActivity {

	private com.slidingmenu.lib.a.a_2 slidingHelper;

	public final SlidingMenu getSlidingMenu() {

		return slidingHelper.b();
	}

	@Override
	public View findViewById(int id) {

		View localView = super.findViewById(id);
		// Fall back to the views held by the sliding menu
		if (localView != null)
			return localView;
		return slidingHelper.a(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		slidingHelper = new com.slidingmenu.lib.a.a_2(this);
		slidingHelper.a();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// When the helper consumes the key it returns true, and the framework handler is skipped.
		boolean useKey = slidingHelper.b(keyCode);
		if (!useKey)
			return super.onKeyUp(keyCode, event);
		return useKey;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		slidingHelper.a(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		slidingHelper.b(outState);
	}

	public void setBehindContentView(View view) {

		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		slidingHelper.b(view);
	}

	@Override
	public void setContentView(int layoutResID) {

		// Every setContentView overload funnels into the two-argument one, so the helper always
		// sees the content view.
		View localView = getLayoutInflater().inflate(layoutResID, null);
		setContentView(localView);
	}

	@Override
	public void setContentView(View view) {

		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view, localLayoutParams);
	}

	@Override
	public void setContentView(View view,
			ViewGroup.LayoutParams params) {

		super.setContentView(view, params);
		// The content view goes both to the window and to the helper.
		slidingHelper.a(view);
	}
}
