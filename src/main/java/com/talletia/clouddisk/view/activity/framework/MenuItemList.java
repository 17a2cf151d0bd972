/*
 * Lists the four item maps in grid order (upload, camera, offline, backup); this order fixes the
 * positions MenuItemClickListener switches on.
 */
package com.talletia.clouddisk.view.activity.framework;

import java.util.ArrayList;

final class MenuItemList extends ArrayList {
	final LeftMenuFragment fragment;

	MenuItemList(LeftMenuFragment fragment) {

		this.fragment = fragment;
		add(fragment.uploadItem);
		add(fragment.cameraItem);
		add(fragment.offlineItem);
		add(fragment.backupItem);
	}
}
