/*
 * Handles the pick in the capture-type dialog by reading the checked row, closing the dialog, and
 * for row 0 or 1 starting the system camera for a photo or a video. Before launching, it creates
 * the camera folder and stores the target file on the fragment, whose onActivityResult uploads
 * that file when request code 10 comes back OK.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;
import android.net.Uri;

import com.talletia.clouddisk.listener.ActionListener;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ChoiceListener implements ActionListener{

	final LeftMenuFragment fragment;
	CustomAlertDialog dialog;
	
	public ChoiceListener(LeftMenuFragment leftMenuFragment,
			CustomAlertDialog customAlertDialog) {
		
		this.fragment = leftMenuFragment;
		this.dialog = customAlertDialog;
	}


	@Override
	public final void onClick() {
		
		int checkedItem = dialog.getCheckedItem();
		dialog.dismiss();
		ActionParams uploadType;

		// Any checked value other than 0 or 1 launches nothing, though the dialog has already been
		// dismissed.
		switch (checkedItem) {
		case 0:
			uploadType = new ActionParams(fragment,
					"android.media.action.IMAGE_CAPTURE", "IMG", ".jpg");
			fragment.cameraDir.mkdirs();

			// The name joins prefix, timestamp and suffix, for example IMG, then an underscore,
			// eight date digits, an underscore, six time digits, then .jpg.
			fragment.captureFile = new File(fragment.cameraDir, uploadType.prefix
					+ new SimpleDateFormat("_yyyyMMdd_HHmmss")
							.format(new Date(System.currentTimeMillis()))
					+ uploadType.suffix);

			Intent intent = new Intent(uploadType.action, null);
			// The output extra points the camera at captureFile, and that path is what the
			// fragment uploads afterwards.
			intent.putExtra("output", Uri.fromFile(fragment.captureFile));
			fragment.startActivityForResult(intent, 10);
			break;

		case 1:
			// Same steps as the photo case, with the video action and a VID prefix and .3gp
			// suffix.
			uploadType = new ActionParams(fragment,
					"android.media.action.VIDEO_CAPTURE", "VID", ".3gp");

			fragment.cameraDir.mkdirs();

			fragment.captureFile = new File(fragment.cameraDir, uploadType.prefix
					+ new SimpleDateFormat("_yyyyMMdd_HHmmss")
							.format(new Date(System.currentTimeMillis()))
					+ uploadType.suffix);

			Intent videoIntent = new Intent(uploadType.action, null);
			videoIntent.putExtra("output", Uri.fromFile(fragment.captureFile));
			fragment.startActivityForResult(videoIntent, 10);
			break;
		}
	}
	
}
