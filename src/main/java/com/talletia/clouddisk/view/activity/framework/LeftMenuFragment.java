/*
 * Left menu screen that shows the account name, avatar, storage use and a four-entry grid of
 * actions. On resume it fetches quota through AccountInfoTask, whose result arrives in onLoaded or
 * onError to fill the size text and bar. It also owns the camera capture state: ChoiceListener
 * sets captureFile before launching the camera, onSaveInstanceState and onCreateView keep its path
 * across recreation, and onActivityResult uploads it to the albums path.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.TransferProgress;
import com.talletia.clouddisk.service.task.AccountInfoProvider;
import com.talletia.clouddisk.service.task.ExitPrompt;
import com.talletia.clouddisk.service.task.TransferHelper;
import com.talletia.clouddisk.task.AccountInfoTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;
import com.talletia.clouddisk.view.activity.SettingsActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class LeftMenuFragment extends Fragment implements
		View.OnClickListener, DataCallback {

	private TextView sizeInfo;

	private ProgressBar sizeProgressBar;

	private View rootView;

	private ImageView userIcon;

	private TextView userName;

	private LinearLayout settingsLayout;

	private LinearLayout exitLayout;

	private GridView gridView;

	/**
	 * Set by ChoiceListener before a capture and cleared after its upload; kept across recreation
	 * under the "captureFile" key of the saved state.
	 */
	File captureFile;

	/**
	 * Static final, so the download directory is read once, when the class is initialized.
	 */
	static final File cameraDir = new File(
			AppPreferences.getDownloadDir() + "/.DCIM/Camera");

	private final String tag = "SettingsActivity";

	@SuppressWarnings("rawtypes")
	final Map uploadItem = new UploadItemMap(this);

	@SuppressWarnings("rawtypes")
	final Map cameraItem = new CameraItemMap(this);

	@SuppressWarnings("rawtypes")
	final Map offlineItem = new OfflineItemMap(this);

	@SuppressWarnings("rawtypes")
	final Map backupItem = new BackupItemMap(this);

	/**
	 * Declared after the four item maps because MenuItemList reads them in its constructor, and
	 * field initializers run in order; moving it above them would put nulls in the list.
	 */
	@SuppressWarnings("rawtypes")
	private final List menuItems = new MenuItemList(this);

	private View findView(int id) {

		return rootView.findViewById(id);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.left, null);
		// A capture started before the fragment was made again comes back to its saved file.
		if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
			captureFile = new File(savedInstanceState.getString("captureFile"));
		}
		userIcon = (ImageView) findView(R.id.user_icon);
		userName = (TextView) findView(R.id.user_name);
		sizeInfo = (TextView) findView(R.id.size_info);
		sizeProgressBar = (ProgressBar) findView(R.id.size_progressbar);
		settingsLayout = (LinearLayout) findView(R.id.settings);
		exitLayout = (LinearLayout) findView(R.id.exit);
		gridView = (GridView) findView(R.id.gridview);

		// The "image" and "text" values of each map are bound to R.id.image and R.id.text in
		// gridview_item.
		android.widget.SimpleAdapter simpleAdapter = new android.widget.SimpleAdapter(
				getActivity(), menuItems, R.layout.gridview_item, new String[] {
						"image", "text" }, new int[] { R.id.image, R.id.text });

		gridView.setAdapter(simpleAdapter);
		userIcon.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		// Grid positions 0 to 3 follow the order in which MenuItemList adds the maps.
		gridView.setOnItemClickListener(new MenuItemClickListener(this));
		sizeInfo.setText(R.string.loading);

		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (captureFile != null) {
			outState.putString("captureFile", captureFile.getPath());
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the one ChoiceListener uses for both photo and video captures.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 10)) {
			String filePath = captureFile.getPath();
			TransferHelper tFile = new TransferHelper();
			// Uploads the captured file to StoragePaths.albumsPath, then clears the field so a
			// later result does not reuse the same path.
			tFile.uploadFile(filePath, StoragePaths.albumsPath);
			captureFile = null;
		}
	}

	@Override
	public final void onLoaded(Object dataObject, String path) {

		TransferProgress transferProgress = (TransferProgress) dataObject;

		// The text reads used over total.
		String total = CloudDiskUtils
				.formatSize(transferProgress.totalSpace);
		String used = CloudDiskUtils
				.formatSize(transferProgress.usedSpace);
		sizeInfo.setText(used + "/" + total);

		// Above 1,000,000 used the bar counts in millions: used 3,500,000 of total 5,000,000 gives
		// progress 3 and max 5.
		if (transferProgress.usedSpace > 1000000L) {
			sizeProgressBar.setMax((int) (transferProgress.totalSpace / 1000000L));
			sizeProgressBar
					.setProgress((int) (transferProgress.usedSpace / 1000000L));
		} else {
			// For less used space the max is set in thousands and the progress stays at 0.
			sizeProgressBar.setMax((int) (transferProgress.totalSpace / 1000L));
			sizeProgressBar.setProgress(0);
		}
	}

	@Override
	public final void onError(CloudException exception) {

		Log.d(tag,
				"settings handle exception is " + exception.getErrorCode());
		sizeInfo.setText(getResources().getString(R.string.get_quato_info_error));
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onResume() {

		super.onResume();
		// Without a network, the quota text shows the error string at once and no task is started.
		if (CloudDiskUtils.isNetworkConnected()) {
			// AccountInfoTask reports back through this fragment's onLoaded or onError.
			new AccountInfoTask(this).execute(new Void[] {});
		} else {
			sizeInfo.setText(getResources().getString(R.string.get_quato_info_error));
		}
		userName.setText(CloudDiskUtils.getAccountName());
		userIcon.setImageBitmap((new AccountInfoProvider(getActivity()))
				.loadAvatar());
	}

	@Override
	public final void onClick(View view) {

		// Clicks come from the avatar, the settings row and the exit row registered in
		// onCreateView.
		switch (view.getId()) {
		case R.id.user_icon:
			try {
				new AccountInfoProvider(getActivity()).startAuthActivity();
			} catch (RemoteException e) {
				// A failure to start the auth screen only prints the stack trace; the menu stays
				// as it is.
				e.printStackTrace();
			}
			break;
		case R.id.settings:
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.exit:
			new ExitPrompt().requestExit(getActivity());
			break;
		}
	}

}
