/*
 * Shows the cloud disk's files for one folder at a time and switches the screen between normal,
 * search, multi-select and paste layouts by toggling view visibility. Back navigation stops at
 * "/apps/zte". Navigation sets currentPath and calls reloadCurrentDir, which shows the
 * application's cached list first and then asks FileListLoader for a fresh one. Fresh results
 * arrive through onLoaded and updateFileList, which sort, show and cache them. The adapter is
 * built on the files list itself, so every refresh changes that list in place. Load and operation
 * errors go to handleError, and the fragment registers itself with the application singleton for
 * its callbacks.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.download.PcsFileEntry;
import com.baidu.download.MediaType;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.adapter.FileListAdapter;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.UpdateInfo;
import com.talletia.clouddisk.listener.BooleanCallback;
import com.talletia.clouddisk.listener.UpdateCallback;
import com.talletia.clouddisk.listener.ItemCallback;
import com.talletia.clouddisk.listener.PathCallback;
import com.talletia.clouddisk.listener.StringCallback;
import com.talletia.clouddisk.service.task.CategoryChecker;
import com.talletia.clouddisk.service.task.ExitPrompt;
import com.talletia.clouddisk.service.task.FileDownloader;
import com.talletia.clouddisk.service.task.FileListLoader;
import com.talletia.clouddisk.service.task.FileSorter;
import com.talletia.clouddisk.service.task.TransferStateManager;
import com.talletia.clouddisk.service.task.VideoPlayerEngine;
import com.talletia.clouddisk.task.FileListManager;
import com.talletia.clouddisk.task.UpdateCheckTask;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;
import com.talletia.clouddisk.view.activity.LoginActivity;
import com.talletia.clouddisk.view.activity.PreviewPictureActivity;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;
import com.talletia.clouddisk.view.dialog.MultiSelectBar;
import com.talletia.clouddisk.view.dialog.NormalBottomBar;
import com.talletia.clouddisk.view.dialog.SelectAllController;
import com.talletia.clouddisk.view.dialog.TransferAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileListFragment extends Fragment implements
		AdapterView.OnItemClickListener, DataCallback, UpdateCallback,
		StringCallback, BooleanCallback, ItemCallback, PathCallback {
	/**
	 * The folder on screen. It starts at "/apps/zte", which back navigation treats as the root,
	 * and changes only through item clicks and back presses.
	 */
	private String currentPath;
	/**
	 * files is the list the adapter is built on, so it is cleared and refilled in place and never
	 * reassigned after onCreateView(). selectedFiles holds the entries checked in multi-select mode.
	 */
	private List files, selectedFiles;
	private FileListLoader refreshHelper;
	private ListView fileListView;
	private TextView emptyView;
	private RelativeLayout titleLayout, multiOperateTitle, pastBottomLayout;
	private LinearLayout loadingLayout, searchTitle, multiOperateBottomLayout,
			normalBottomLayout, menuLayout;
	private ImageView newDirButton, taskAniImage;
	private TextView currentDirText;
	private FileListAdapter adapter;
	private View rootView;
	/**
	 * Package-private so the dialog's click listeners can dismiss it; it is set only in
	 * onUpdateChecked.
	 */
	CustomAlertDialog updateDialog;
	private TransferAnimator transferAnimation;
	/**
	 * Package-private so NewDirClickListener can call createNewDir on it.
	 */
	NormalBottomBar normalBottomBar;
	private MultiSelectBar selectionBar;
	private SelectAllController selectAllController;
	/**
	 * The entry from the most recent list click; in multi-select mode this same object is added to
	 * or removed from selectedFiles.
	 */
	private PcsFileEntry selectedItem;

	public FileListFragment() {
		this.currentPath = "/apps/zte";
	}

	/**
	 * Relies on CloudDiskSlidingActivity having set its static slidingMenu before any click
	 * arrives.
	 */
	public static void toggleSlidingMenu() {
		CloudDiskSlidingActivity.slidingMenu.toggle();
	}

	static void showSlidingMenu()
	{
		CloudDiskSlidingActivity.slidingMenu.show();
	}

	/**
	 * When the list is empty, only the empty view is shown; the list view's visibility and the
	 * adapter are left as they were. Callers such as setFilesAndRefresh therefore notify the
	 * adapter first through displayFiles.
	 */
	private void refreshEmptyState() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (files.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			fileListView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes FileSorter's ordering of newFiles and copies it into files in place, so the adapter
	 * keeps reading the same list object.
	 */
	private void displayFiles(List newFiles) {
		List sorted = FileSorter.sortList(newFiles);
		this.files.clear();
		this.files.addAll(sorted);
		adapter.notifyDataSetChanged();
	}

	/**
	 * With restoreLayout false, the title and the normal bottom bar stay hidden, which
	 * onCreateContextMenu relies on because the multi-select bars take their place. Nothing
	 * happens if the search bar is already hidden.
	 */
	private void hideSearchBar(boolean restoreLayout) {
		if (searchTitle.getVisibility() == View.VISIBLE) {
			EditText searchEdit = (EditText) searchTitle
					.findViewById(R.id.search_file_edit_text);
			searchTitle.setVisibility(View.GONE);
			searchEdit.setText(null);
			if (restoreLayout) {
				titleLayout.setVisibility(View.VISIBLE);
				normalBottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The message is always shown as a short toast. Error codes 110 and 111 then reset application
	 * state and replace the host activity with LoginActivity flagged isRefreshToken; every other
	 * code shows the message again as a long toast.
	 */
	private void handleError(CloudException exception) {
		Toast.makeText(ZteCloudDiskApplication.getInstance(),
				exception.getMessage(), Toast.LENGTH_SHORT).show();
		Log.d("MiddleFragment",
				"exception error code is " + exception.getErrorCode());
		if (exception.getErrorCode() == 110
				|| exception.getErrorCode() == 111) {
			ZteCloudDiskApplication.getInstance().resetState();
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			loginIntent.putExtra("isRefreshToken", true);
			startActivity(loginIntent);
			getActivity().finish();
		} else {
			Toast.makeText(ZteCloudDiskApplication.getInstance(),
					exception.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears both selection stores, selectedFiles and the adapter's checked marks, in either
	 * direction; the select-all state is reset only when entering multi-select.
	 */
	private void switchMode(int mode) {
		if (mode == View.VISIBLE) {
			selectAllController.setSelectAllState(false);
		}
		selectedFiles.clear();
		adapter.clearChecked();
		setBottomBarVisibility(mode);
	}

	/**
	 * The multi-select title and bar follow the given visibility, while the normal title and bar
	 * take the opposite one; the paste bar is hidden in both cases.
	 */
	private void setBottomBarVisibility(int visibility) {
		multiOperateBottomLayout.setVisibility(visibility);
		multiOperateTitle.setVisibility(visibility);
		normalBottomLayout.setVisibility(visibility == View.VISIBLE ? View.GONE
				: View.VISIBLE);
		titleLayout.setVisibility(visibility == View.VISIBLE ? View.GONE
				: View.VISIBLE);
		pastBottomLayout.setVisibility(View.GONE);
	}

	public final List getFiles() {
		return this.files;
	}

	/**
	 * Picks the direction from the multi-select bar's current visibility. For example, a GONE bar
	 * leads to switchMode(VISIBLE) and an editable adapter. The count is updated after
	 * selectedFiles is emptied, so it reads zero.
	 */
	public final void toggleMultiSelect() {
		this.selectedFiles.clear();
		selectAllController.updateCount();
		if (multiOperateBottomLayout.getVisibility() == View.VISIBLE) {
			switchMode(View.GONE);
			adapter.setEditable(false);
		} else {
			switchMode(View.VISIBLE);
			adapter.setEditable(true);
		}
		adapter.notifyDataSetChanged();
	}

	public final List getSelectedFiles() {
		return this.selectedFiles;
	}

	/**
	 * Only takes the adapter out of edit mode; selectedFiles and the bar layout are left
	 * untouched.
	 */
	public final void clearSelection() {
		adapter.setEditable(false);
		adapter.notifyDataSetChanged();
		adapter.clearChecked();
	}

	public final void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Outside the root this is just files.size(). At "/apps/zte", entries whose path
	 * CloudDiskUtils.isNotSpecialFolder rejects are not counted, so 7 entries with 2 rejected give
	 * 5.
	 */
	public final int getFileCount() {
		int count = files.size();
		if (this.currentPath.equals("/apps/zte")) {
			Iterator iter = files.iterator();
			while (iter.hasNext()) {
				PcsFileEntry entry = (PcsFileEntry) iter.next();
				if (!CloudDiskUtils.isNotSpecialFolder(entry.path)) {
					count--;
				}
			}
		}
		return count;
	}

	/**
	 * Handles back in priority order: search bar, multi-select, paste bar, the folder above, then
	 * the exit prompt. Returns true in every case except one: the search bar is visible and the
	 * window's soft input mode equals SOFT_INPUT_STATE_VISIBLE, which leaves that press to the
	 * activity.
	 */
	public final boolean handleBackPressed() {
		if (searchTitle.getVisibility() == View.VISIBLE) {
			if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
				return false;
			}
			EditText searchEdit = (EditText) searchTitle
					.findViewById(R.id.search_file_edit_text);
			searchEdit.setText(null);
			searchTitle.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			normalBottomLayout.setVisibility(View.VISIBLE);
			reloadCurrentDir();
			return true;
		}
		if (multiOperateBottomLayout.getVisibility() == View.VISIBLE) {
			setBottomBarVisibility(View.GONE);
			selectedFiles.clear();
			adapter.clearChecked();
			adapter.setEditable(false);
			adapter.notifyDataSetChanged();
			reloadCurrentDir();
			return true;
		}
		// In paste mode, back climbs one folder at a time; at the root it leaves paste mode and
		// restores the normal title, bottom bar and transfer icon instead of prompting to exit.
		if (pastBottomLayout.getVisibility() == View.VISIBLE) {
			if (!this.currentPath.equals("/apps/zte")) {
				this.currentPath = CloudDiskUtils
						.getParentPath(this.currentPath);
				currentDirText.setText(CloudDiskUtils
						.getDisplayName(this.currentPath));
				reloadCurrentDir();
			} else {
				pastBottomLayout.setVisibility(View.GONE);
				newDirButton.setVisibility(View.GONE);
				taskAniImage.setVisibility(View.VISIBLE);
				normalBottomLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
		if (!this.currentPath.equals("/apps/zte")) {
			this.currentPath = CloudDiskUtils.getParentPath(this.currentPath);
			currentDirText.setText(CloudDiskUtils
					.getDisplayName(this.currentPath));
			reloadCurrentDir();
			return true;
		}
		// Reached only at the root with no search, multi-select or paste bar showing.
		new ExitPrompt().requestExit(getActivity());
		return true;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent. Every later view lookup goes through findView on this root,
		// so rootView must be assigned before any of the lookups below.
		this.rootView = inflater.inflate(R.layout.middle, null);
		this.currentDirText = (TextView) findView(R.id.current_dir);
		this.multiOperateBottomLayout = (LinearLayout) findView(R.id.file_list_multi_operate_bottom_layout);
		this.emptyView = (TextView) findView(R.id.folder_empty);
		this.fileListView = (ListView) findView(R.id.file_list);
		this.titleLayout = (RelativeLayout) findView(R.id.file_list_title);
		this.multiOperateTitle = (RelativeLayout) findView(R.id.multi_operate_title_view);
		this.normalBottomLayout = (LinearLayout) findView(R.id.file_list_normal_bottom_layout);
		this.pastBottomLayout = (RelativeLayout) findView(R.id.file_list_past_bottom_layout);
		this.loadingLayout = (LinearLayout) findView(R.id.loading);
		this.newDirButton = (ImageView) findView(R.id.new_dir_button);
		this.taskAniImage = (ImageView) findView(R.id.task_ani);
		this.searchTitle = (LinearLayout) findView(R.id.search_file_title);
		this.menuLayout = (LinearLayout) findView(R.id.menu);
		this.normalBottomBar = new NormalBottomBar(this);
		this.normalBottomBar.bindViews();
		this.transferAnimation = new TransferAnimator((ImageView) findView(R.id.task_ani));
		this.selectionBar = new MultiSelectBar(this);
		this.selectionBar.bindViews();
		this.selectAllController = new SelectAllController(this);
		this.fileListView.setOnItemClickListener(this);
		// Registers this fragment with the application singleton as its folder, network, error and
		// sync listener; the error and sync listeners are removed with the view.
		ZteCloudDiskApplication.getInstance()
				.setFolderListener(this);
		ZteCloudDiskApplication.getInstance()
				.setNetworkListener(this);
		ZteCloudDiskApplication.getInstance()
				.addErrorListener(this);
		ZteCloudDiskApplication.getInstance().addSyncListener(
				this);
		this.newDirButton.setOnClickListener(new NewDirClickListener(this));
		this.menuLayout.setOnClickListener(new MenuClickListener(this));
		this.taskAniImage.setOnClickListener(new TaskAniClickListener(this));
		this.fileListView.setOnCreateContextMenuListener(this);
		this.files = new ArrayList();
		this.selectedFiles = new ArrayList();
		this.refreshHelper = new FileListLoader(this);
		this.adapter = new FileListAdapter(this.files);
		this.fileListView.setAdapter(this.adapter);
		return rootView;
	}

	public final View findView(int id) {
		return this.rootView.findViewById(id);
	}

	/**
	 * Changes only the adapter's checked mark for the row; selectedFiles is not updated here.
	 */
	public final void setItemChecked(int position, boolean isChecked) {
		this.adapter.setChecked(position, isChecked);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onUpdateChecked(UpdateInfo task) {
		if (!CloudDiskUtils.isNotEmpty(task.url)
				|| task.versionCode <= AppPreferences.getLastCancelVersion()) {
			return;
		}
		this.updateDialog = new CustomAlertDialog(getActivity(),
				AlertType.AlertWithContent);
		this.updateDialog
				.setContentText(
						getResources().getString(
								R.string.suggestUpdateMessage))
				.setTitleText(
						getResources().getString(R.string.updateTitle))
				.setNegativeText(
						getResources().getString(R.string.updateLater))
				.setPositiveText(
						getResources().getString(R.string.update_now));
		// "Update now" opens the URL, while "later" stores this versionCode so that version is not
		// offered again.
		this.updateDialog.setPositiveListener(new OpenLinkClickListener(this,
				task.url));
		this.updateDialog.setNegativeListener(new UpdateClickListener(this,
				task.versionCode));
		this.updateDialog.show();
	}

	@Override
	public final void onError(CloudException exception) {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		handleError(exception);
	}

	@Override
	public final void onLoaded(Object result, String path) {
		updateFileList((List) result, path);
	}

	@Override
	public final void onFolderChanged(String newPath) {
		// Refreshes the changed folder through a new FileListManager without changing currentPath.
		new FileListManager(this).refreshAsync(newPath);
	}

	public final void setFilesAndRefresh(List newFiles) {
		displayFiles(newFiles);
		refreshEmptyState();
	}

	/**
	 * Shows the list only if it belongs to the folder on screen and no search is active, so search
	 * results are not overwritten. At the root, CategoryChecker.createMissingFolders receives the
	 * entries first. The list is cached for every path, and a load whose parent path, per
	 * CloudDiskUtils.getParentPath, equals the current folder triggers a redraw.
	 */
	public final void updateFileList(List fileEntries, String path) {
		if (this.currentPath.equals(path)) {
			if (this.currentPath.equals("/apps/zte")) {
				new CategoryChecker().createMissingFolders(fileEntries);
			}
			if (this.searchTitle.getVisibility() == View.GONE) {
				displayFiles(fileEntries);
				refreshEmptyState();
			}
		}
		ZteCloudDiskApplication.getInstance().cacheList(path, fileEntries);
		if (CloudDiskUtils.getParentPath(path).equals(this.currentPath)) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onToggle(boolean show) {
		if (show) {
			this.transferAnimation.start();
		} else {
			this.transferAnimation.stop();
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this.refreshHelper.syncFileList()) {
			reloadCurrentDir();
		}
		if (AppPreferences.isShowAutoUpdateAlert()) {
			new UpdateCheckTask(this).execute(new Bundle[0]);
		}
		if (!TransferStateManager.getInstance().isAllIdle()) {
			ZteCloudDiskApplication.getInstance().notifyNetwork(true);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		ZteCloudDiskApplication.getInstance().removeErrorListener(this);
		ZteCloudDiskApplication.getInstance().removeSyncListener(this);
	}

	@Override
	public final void onOperationError(CloudException exception) {
		handleError(exception);
	}

	@Override
	public final void onPath(String path) {
		if (CloudDiskUtils.isNetworkConnected()) {
			new FileListManager(this).refreshAsync(path);
		} else if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The transfer icon is hidden whatever visibility is passed, so the new-folder button takes
	 * its place.
	 */
	public final void setNewDirButtonVisible(int visibility) {
		newDirButton.setVisibility(visibility);
		taskAniImage.setVisibility(View.GONE);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (pastBottomLayout.getVisibility() == View.GONE) {
			toggleMultiSelect();
			hideSearchBar(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		this.selectedItem = (PcsFileEntry) this.files.get(position);
		if (this.multiOperateBottomLayout.getVisibility() == View.GONE) {
			if (this.selectedItem.isDirectory) {
				this.currentPath = this.selectedItem.path;
				this.currentDirText.setText(CloudDiskUtils
						.getDisplayName(this.currentPath));
				reloadCurrentDir();
				hideSearchBar(true);
			} else if (CloudDiskUtils.getMediaType(this.selectedItem.path) == MediaType.Media_Image) {
				Intent imageIntent = new Intent(getActivity(),
						PreviewPictureActivity.class);
				Bundle args = new Bundle();
				args.putSerializable("pictures",
						(Serializable) CloudDiskUtils.toImageItems(this.files));
				args.putString("selectedFile", this.selectedItem.path);
				imageIntent.putExtras(args);
				startActivity(imageIntent);
			} else {
				String filePath = this.selectedItem.path;
				// Suffix matching is case-sensitive, so "clip.mp4" counts as video, but "clip.MP4"
				// does not and is downloaded instead.
				boolean isVideo = (filePath.endsWith(".mp4"))
						|| (filePath.endsWith(".avi"))
						|| (filePath.endsWith(".wmv"))
						|| (filePath.endsWith(".flv"))
						|| (filePath.endsWith(".mkv"))
						|| (filePath.endsWith(".mov"))
						|| (filePath.endsWith(".mvb"))
						|| (filePath.endsWith(".3gp"))
						|| (filePath.endsWith(".rmvb"))
						|| (filePath.endsWith(".asf"))
						|| (filePath.endsWith(".dat"));
				// Videos stream only with a network connection; offline videos and all non-video
				// files go to FileDownloader with the entry's size.
				if (isVideo && CloudDiskUtils.isNetworkConnected()) {
					new VideoPlayerEngine(getActivity(), this.selectedItem.path)
							.play();
				} else {
					new FileDownloader(getActivity(), this.selectedItem.path,
							this.selectedItem.size).startDownload();
				}
			}
		} else if (this.multiOperateBottomLayout.getVisibility() == View.VISIBLE) {
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.reomote_select_file_item);
			checkBox.toggle();
			boolean isChecked = checkBox.isChecked();
			this.adapter.setChecked(position, isChecked);
			if (isChecked) {
				this.selectedFiles.add(this.selectedItem);
			} else {
				// remove matches by equals, and unchecking any row clears the select-all state.
				this.selectedFiles.remove(this.selectedItem);
				selectAllController.resetSelectAll();
			}
			selectAllController.updateCount();
			selectionBar.updateButtons(this.selectedFiles);
		}
	}

	/**
	 * Shows the cached list for currentPath at once, or an empty list and the empty view when
	 * nothing is cached. It then always starts a fresh load through FileListLoader, whose result
	 * arrives later.
	 */
	public final void reloadCurrentDir() {
		List cachedFiles = ZteCloudDiskApplication.getInstance()
				.getCachedList(this.currentPath);
		if (cachedFiles == null) {
			this.files.clear();
			this.adapter.notifyDataSetChanged();
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			displayFiles(cachedFiles);
			refreshEmptyState();
		}
		this.refreshHelper.refresh();
	}

	public final String getCurrentPath() {
		return this.currentPath;
	}

}
