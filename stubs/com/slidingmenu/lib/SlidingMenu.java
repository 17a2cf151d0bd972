// Stand-in for the SlidingMenu library's menu view (com.slidingmenu.lib.SlidingMenu): a plain
// three-pane host (content, left menu, right pane) that shows one pane at a time on call,
// without gestures, shadows or fading.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private final FrameLayout content;
	private final FrameLayout menu;
	private final FrameLayout secondary;

	public SlidingMenu(Context context) {
		super(context);
		content = addPane();
		menu = addPane();
		secondary = addPane();
		showContent();
	}

	private FrameLayout addPane() {
		FrameLayout pane = new FrameLayout(getContext());
		addView(pane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return pane;
	}

	private static void setPane(FrameLayout pane, View view) {
		pane.removeAllViews();
		pane.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** setContent: the view above the menus. */
	public void setContent(View view) {
		// Keeps the showing pane, unlike SlidingMenu, whose setContent also shows the content.
		setPane(content, view);
	}

	/** setMenu: the left menu. */
	public void setMenu(View view) {
		setPane(menu, view);
	}

	/** setSecondaryMenu(layout): the right pane. */
	public void k(int layoutId) {
		setPane(secondary, LayoutInflater.from(getContext()).inflate(layoutId, secondary, false));
	}

	private void show(FrameLayout pane) {
		content.setVisibility(pane == content ? VISIBLE : GONE);
		menu.setVisibility(pane == menu ? VISIBLE : GONE);
		secondary.setVisibility(pane == secondary ? VISIBLE : GONE);
	}

	public void showContent() {
		show(content);
	}

	/** Shows the left menu, or the content when the left menu is showing. */
	public void toggle() {
		show(menu.getVisibility() == VISIBLE ? content : menu);
	}

	/** Shows the right pane. */
	public void show() {
		show(secondary);
	}

	/** showSecondaryMenu. */
	public void f() {
		show(secondary);
	}

	/** isMenuShowing: either side pane. */
	public boolean h() {
		return menu.getVisibility() == VISIBLE || i();
	}

	/** isSecondaryMenuShowing. */
	public boolean i() {
		return secondary.getVisibility() == VISIBLE;
	}

	/** The showing pane: 0 content, 1 left, 2 right (kept across a restart). */
	public int getShowing() {
		return i() ? 2 : h() ? 1 : 0;
	}

	public void setShowing(int showing) {
		show(showing == 2 ? secondary : showing == 1 ? menu : content);
	}

	// Set-up calls of the real menu that this host has no use for: sizes, offsets, shadows, fading,
	// touch modes and the mode (this host always has both side panes).
	public void c() {
	}

	public void j() {
	}

	public void l() {
	}

	public void a(float fadeDegree) {
	}

	public void a(int mode) {
	}

	public void b(int touchModeAbove) {
	}

	public void c(int touchModeBehind) {
	}

	public void d(int shadowDrawable) {
	}
}
