/*
 * Builds the grid entry for the backup item: an icon resource under "image" and a localized label
 * under "text", the two keys the menu adapter binds.
 */
package com.talletia.clouddisk.view.activity.framework;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

import java.util.HashMap;

final class BackupItemMap extends HashMap {
	final LeftMenuFragment fragment;

	BackupItemMap(LeftMenuFragment fragment) {

		this.fragment = fragment;
		put("image", R.drawable.ic_backup_contact_selector);
		put("text", ZteCloudDiskApplication.getInstance().getString(
				R.string.backup_restore));
	}
}
