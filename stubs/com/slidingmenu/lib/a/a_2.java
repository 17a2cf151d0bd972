// Stand-in for the SlidingMenu library's activity helper (com.slidingmenu.lib.a.a_2): puts the
// activity's content view into the SlidingMenu host, finds views in the hidden panes and closes a
// side pane on Back.
package com.slidingmenu.lib.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class a_2 {

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View contentView;

	public a_2(Activity activity) {
		this.activity = activity;
	}

	/** onCreate. */
	public void a() {
		slidingMenu = new SlidingMenu(activity);
	}

	/** getSlidingMenu. */
	public SlidingMenu b() {
		return slidingMenu;
	}

	/** findViewById in the menu host, so ids in the side panes resolve. */
	public View a(int id) {
		return slidingMenu == null ? null : slidingMenu.findViewById(id);
	}

	/** onKeyUp: Back closes a showing side pane. */
	public boolean b(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.h()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}

	/** onPostCreate: the content view moves into the host, which takes its place. */
	public void a(Bundle savedInstanceState) {
		// There is no check that both views were registered, unlike SlidingActivityHelper, which
		// throws IllegalStateException here.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		parent.removeView(contentView);
		slidingMenu.setContent(contentView);
		parent.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (savedInstanceState != null)
			slidingMenu.setShowing(savedInstanceState.getInt("SlidingMenu.showing"));
	}

	/** onSaveInstanceState. */
	public void b(Bundle outState) {
		outState.putInt("SlidingMenu.showing", slidingMenu.getShowing());
	}

	/** setBehindContentView: the left menu. */
	public void b(View view) {
		slidingMenu.setMenu(view);
	}

	/** registerAboveContentView. */
	public void a(View view) {
		contentView = view;
	}
}
