/*
 * Builds the grid entry for the capture item: an icon resource under "image" and a localized label
 * under "text", the two keys the menu adapter binds.
 */
package com.talletia.clouddisk.view.activity.framework;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

import java.util.HashMap;

final class CameraItemMap extends HashMap {
	final LeftMenuFragment fragment;

	CameraItemMap(LeftMenuFragment fragment) {

		this.fragment = fragment;
		put("image", R.drawable.ic_camera_selector);
		put("text", ZteCloudDiskApplication.getInstance().getString(
				R.string.capture_upload));
	}
}
