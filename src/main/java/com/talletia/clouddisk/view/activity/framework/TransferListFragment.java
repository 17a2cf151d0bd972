/*
 * Shows download and upload transfer tasks as two tabbed lists, with batch select, delete,
 * pause-all and resume-all. onCreateView binds the views and wires this package's tab, row and
 * delete listeners to the fragment. It also sorts the task manager's in-memory tasks into the
 * static downloadTasks and uploadTasks lists, which those listeners read directly. Selection state
 * lives in the two TransferAdapter instances, while this class swaps the title and bottom bars
 * between normal and multi-operate layouts. refreshList and the long-press listener guard list
 * changes with the shared taskLock.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.download.TaskManager;
import com.baidu.download.PauseType;
import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.adapter.TransferAdapter;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.TransferAction;
import com.talletia.clouddisk.listener.IndexCallback;
import com.talletia.clouddisk.listener.TransferStatusListener;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.service.task.TokenHelper;
import com.talletia.clouddisk.service.task.TransferStateManager;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.LocalDownloadListActivity;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TransferListFragment extends Fragment implements View.OnClickListener, IndexCallback {
	ImageView downloadSelectedTab;
	ImageView uploadSelectedTab;
	ListView downloadList;
	/**
	 * Static, so the list and its entries outlive any one fragment instance; onCreateView merges
	 * tasks into it rather than rebuilding it.
	 */
	public static List downloadTasks = new ArrayList();
	TransferAdapter downloadAdapter;
	ListView uploadList;
	public static List uploadTasks = new ArrayList();
	TransferAdapter uploadAdapter;
	RadioButton downloadRadio;
	RadioButton uploadRadio;
	private RelativeLayout deleteLayout;
	private RelativeLayout multiOperateTitle;
	private RelativeLayout bottomLayout;
	private RelativeLayout downloadManagerTitle;
	private TextView selectedCountText;
	private TextView selectAllButton;
	private TextView deleteButton;
	private TextView pauseAllButton;
	private TextView startAllButton;
	private TextView lastDownloadButton;
	TextView emptyTipView;
	/**
	 * Created on the first delete request and reused; every request attaches a fresh
	 * DeleteConfirmListener as its positive action.
	 */
	CustomAlertDialog deleteDialog;
	public static List pendingTasks = new ArrayList();
	private TaskManager transferManager;
	private View rootView;
	/**
	 * Monitor shared with ItemLongClickListener; refreshList holds it while moving elements of a
	 * task list by index.
	 */
	public static Object taskLock = new Object();

	private View findView(int resId) {
		return this.rootView.findViewById(resId);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root params are not resolved against
		// container.
		this.rootView = inflater.inflate(R.layout.right, null);
		this.downloadList = ((ListView) findView(R.id.download_list));
		this.uploadList = ((ListView) findView(R.id.upload_list));
		this.selectAllButton = ((TextView) findView(R.id.selectAll));
		this.deleteButton = ((TextView) findView(R.id.btnDelete));
		this.lastDownloadButton = ((TextView) findView(R.id.last_download));
		this.deleteLayout = ((RelativeLayout) findView(R.id.delete_relativelayout));
		this.downloadRadio = ((RadioButton) findView(R.id.downloadlist_btn));
		this.uploadRadio = ((RadioButton) findView(R.id.uploadlist_btn));
		this.multiOperateTitle = ((RelativeLayout) findView(R.id.multi_operate_title_view));
		this.downloadManagerTitle = ((RelativeLayout) findView(R.id.download_manager_title));
		this.selectedCountText = ((TextView) findView(R.id.currentSelectFileNum));
		this.emptyTipView = ((TextView) findView(R.id.empty_transfer_task));
		this.downloadSelectedTab = ((ImageView) findView(R.id.download_selected_tab));
		this.uploadSelectedTab = ((ImageView) findView(R.id.upload_selected_tab));
		this.pauseAllButton = ((TextView) findView(R.id.all_pause));
		this.startAllButton = ((TextView) findView(R.id.all_start));
		this.bottomLayout = ((RelativeLayout) findView(R.id.bottom_layout_relativelayout));
		// The fragment is registered as the application's progress listener, which makes onIndex
		// reachable from outside, until its view is destroyed.
		ZteCloudDiskApplication.getInstance().setProgressListener(this);
		this.selectAllButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.pauseAllButton.setOnClickListener(this);
		this.startAllButton.setOnClickListener(this);
		this.lastDownloadButton.setOnClickListener(this);
		this.downloadRadio.setOnCheckedChangeListener(new DownloadTabListener(this));
		this.uploadRadio.setOnCheckedChangeListener(new UploadTabListener(this));

		this.downloadList.setOnItemLongClickListener(new ItemLongClickListener(this));
		this.uploadList.setOnItemLongClickListener(new ItemLongClickListener(this));
		this.downloadList.setOnItemClickListener(new ItemClickListener(this));
		this.uploadList.setOnItemClickListener(new ItemClickListener(this));
		this.transferManager = ZteCloudDiskApplication.getInstance().getTransferManager();
		List list = TaskManager.getMemoryFileTaskList();
		// Sort the tasks into the download and upload lists; backup tasks are skipped,
		// tasks already listed are only refreshed
		for (int i = 0; i < list.size(); i++) {
			TransferTask task = (TransferTask) list.get(i);
			// Types 1 or 3 go to downloads, 0 or 2 to uploads. updateExisting runs before the path
			// check, so an already listed task is refreshed rather than appended; e.g. a type-3
			// task already in downloadTasks with a new state replaces its old entry and is not
			// added again.
			if ((task.getType() == 1 || task.getType() == 3) && !updateExisting(task, downloadTasks)
					&& !task.getPath().startsWith("/apps/zte/_b_a_c_k_u_p_")) {
				if (task.getType() == 3) {
					// Type 3 rows show a display name derived from their url string.
					task.setFileName(CloudDiskUtils.getDisplayName(task.getUrlString()));
				}
				// A task in state 100 is stored as state 105, one of the two states (103 and 105)
				// that resume-all picks up.
				if (task.getState() == 100) {
					task.setState(105);
				}
				// Download listeners post to the application's main handler, upload listeners to
				// TokenHelper.refreshHandler.
				TransferStatusListener listener = new TransferStatusListener(
						ZteCloudDiskApplication.getInstance().mainHandler);
				task.setListener(listener);
				downloadTasks.add(task);
			} else if ((task.getType() == 0 || task.getType() == 2) && !updateExisting(task, uploadTasks)
					&& !task.getPath().startsWith("/apps/zte/_b_a_c_k_u_p_")) {
				if (task.getState() == 100) {
					task.setState(105);
				}
				task.setListener(new TransferStatusListener(TokenHelper.refreshHandler));
				uploadTasks.add(task);
			}
		}
		this.downloadAdapter = new TransferAdapter(downloadTasks, false, getActivity());
		this.downloadList.setAdapter(this.downloadAdapter);
		this.uploadAdapter = new TransferAdapter(uploadTasks, true, getActivity());
		this.uploadList.setAdapter(this.uploadAdapter);
		// Only the checked tab's empty tip is shown; with neither radio checked, none is.
		if ((this.downloadRadio.isChecked()) && (downloadTasks.isEmpty())) {
			showEmptyDownloadTip();
		} else if ((this.uploadRadio.isChecked()) && (uploadTasks.isEmpty())) {
			showEmptyUploadTip();
		}
		return this.rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Passing null ends the registration made in onCreateView; onIndex works on view fields
		// that belong to the view being destroyed.
		ZteCloudDiskApplication.getInstance().setProgressListener(null);
	}

	final void showEmptyDownloadTip() {
		this.emptyTipView.setText(getResources().getString(R.string.no_download_task));
		this.emptyTipView.setVisibility(View.VISIBLE);
	}

	// Replaces a listed task with the same id and url when its state changed; returns whether one was found
	private static boolean updateExisting(TransferTask task, List list) {
		// e.g. list [A(id 7, state 103), B] and an incoming task with id 7, the same url and state
		// 105 gives [new A, B] and true; an equal state leaves the list unchanged but still
		// returns true.
		boolean found = false;
		int i = 0;
		while (i < list.size()) {
			TransferTask listed = (TransferTask) list.get(i);
			// A match needs both an equal task id and an equal url; a changed state replaces the entry
			// at the same index, so order is kept.
			if ((listed.getTaskId() == task.getTaskId()) && (listed.getUrl().equals(task.getUrl()))) {
				if (listed.getState() != task.getState()) {
					list.remove(i);
					list.add(i, task);
				}
				found = true;
				break;
			}
			i++;
		}
		return found;
	}

	@Override
	public final void onClick(View v) {
		// Several cases take the upload branch whenever downloadRadio is not checked, without
		// testing uploadRadio.
		switch (v.getId()) {
		case R.id.selectAll:
			List downlist = this.downloadAdapter.getSelectedTasks();
			List uplist = this.uploadAdapter.getSelectedTasks();
			// The button's current label decides the direction: the select label means select
			// every task, otherwise deselect every task. The label set here may be set again by
			// updateSelectionInfo from the counts.
			if (getResources().getString(R.string.select).equals(this.selectAllButton.getText()
					.toString())) {
				this.selectAllButton.setText(getResources().getString(R.string.revSelect));
				this.selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_mark_all_selected, 0, 0);
				if (this.downloadRadio.isChecked()) {
					// Selection is rebuilt from scratch: cleared, filled with every task of the
					// tab, then every row index from 0 to size-1 checked.
					this.downloadAdapter.clearTasks();
					this.downloadAdapter.addTasks(downloadTasks);
					selectAllItems(downloadTasks, true);
					updateSelectionInfo(downlist.size(), downloadTasks.size());
					this.downloadAdapter.notifyDataSetChanged();
				} else {
					this.uploadAdapter.clearTasks();
					this.uploadAdapter.addTasks(uploadTasks);
					selectAllItems(uploadTasks, true);
					updateSelectionInfo(uplist.size(), uploadTasks.size());
					this.uploadAdapter.notifyDataSetChanged();
				}
			} else {
				this.selectAllButton
						.setText(getResources().getString(R.string.select));
				this.selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_mark_all, 0, 0);
				if (this.downloadRadio.isChecked()) {
					this.downloadAdapter.clearTasks();
					selectAllItems(downloadTasks, false);
					updateSelectionInfo(downlist.size(), downloadTasks.size());
					this.downloadAdapter.notifyDataSetChanged();
				} else {
					this.uploadAdapter.clearTasks();
					selectAllItems(uploadTasks, false);
					updateSelectionInfo(uplist.size(), uploadTasks.size());
					this.uploadAdapter.notifyDataSetChanged();
				}
			}
			break;

		case R.id.btnDelete:
			// && binds tighter than ||, so this reads as (download checked and has a selection) or
			// (upload checked and has a selection).
			if (((this.downloadRadio.isChecked())
					&& (this.downloadAdapter.getSelectedTasks().size() > 0))
					|| (this.uploadRadio.isChecked())
					&& (this.uploadAdapter.getSelectedTasks().size() > 0)) {
				String content = getString(R.string.sure_deleted);
				if (this.deleteDialog == null) {
					this.deleteDialog = new CustomAlertDialog(getActivity(), AlertType.AlertWithContent);
				}
				this.deleteDialog
						.setPositiveListener(new DeleteConfirmListener(this));
				this.deleteDialog.setContentText(content).setTitleText(
						getString(R.string.delete));
				this.deleteDialog.setCanceledOnTouchOutside(false);
				this.deleteDialog.show();
			} else {
				Toast.makeText(ZteCloudDiskApplication.getInstance(),
						getString(R.string.selectFile), Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.all_pause:
			boolean paused = false;
			if (this.downloadRadio.isChecked()) {
				// Pausing acts only on the checked tab's direction, and only when that direction
				// is not idle; paused records whether anything was paused.
				if (!TransferStateManager.getInstance().isDownloadIdle()) {
					ZteCloudDiskApplication.getInstance().getTransferManager();
					TaskManager.pauseTaskType(PauseType.DOWNLOAD);
					paused = true;
				}
			}
			else if (!TransferStateManager.getInstance().isUploadIdle()) {
				ZteCloudDiskApplication.getInstance().getTransferManager();
				TaskManager.pauseTaskType(PauseType.UPLOAD);
				paused = true;
			}
			// Checked after either branch, so notifyNetwork(false) is sent whenever both
			// directions are idle, even if this tap paused nothing.
			if (TransferStateManager.getInstance().isAllIdle()) {
				ZteCloudDiskApplication.getInstance().notifyNetwork(false);
			}
			if (!paused) {
				if (this.downloadRadio.isChecked()) {
					Toast.makeText(
							ZteCloudDiskApplication.getInstance(),
							ZteCloudDiskApplication.getInstance().getResources()
									.getString(R.string.no_downloading_task),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							ZteCloudDiskApplication.getInstance(),
							getResources().getString(R.string.no_uploading_task),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getResources().getString(R.string.all_pause),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.all_start:
			boolean resumed = false;
			if (this.downloadRadio.isChecked()) {
				// Every task of the checked tab in state 103 or 105 is resumed through resumeTask,
				// with notifyNetwork(true) sent per resumed task; e.g. states 103, 110, 105 resume
				// two tasks.
				for (Iterator localIterator = downloadTasks.iterator(); localIterator
						.hasNext();) {
					TransferTask task = (TransferTask) localIterator.next();
					if (task.getState() == 103 || task.getState() == 105) {
						resumeTask(task);
						ZteCloudDiskApplication.getInstance()
								.notifyNetwork(true);
						resumed = true;
					}
				}
			}
			else {
				for (Iterator localIterator = uploadTasks.iterator(); localIterator
						.hasNext();) {
					TransferTask task = (TransferTask) localIterator.next();
					if (task.getState() == 103 || task.getState() == 105) {
						resumeTask(task);
						ZteCloudDiskApplication.getInstance()
								.notifyNetwork(true);
						resumed = true;
					}
				}
			}
			if (!resumed) {
				Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getResources()
						.getString(R.string.no_pasue_task), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getResources().getString(R.string.all_start),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.last_download:
			Intent intent = new Intent();
			intent.setClass(getActivity(), LocalDownloadListActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public final void onIndex(int selection) {
		// Selection 2 checks the download tab and 1 the upload tab; other values leave the tabs as
		// they are. Checking a radio also fires its tab listener when its state changes.
		if (selection == 2) {
			this.downloadRadio.setChecked(true);
			this.downloadAdapter.notifyDataSetChanged();
		} else if (selection == 1) {
			this.uploadRadio.setChecked(true);
			this.uploadAdapter.notifyDataSetChanged();
		}
		// Nothing more happens when the checked tab is in edit mode or neither tab is checked;
		// otherwise that tab's empty tip or its reordered list is shown.
		if ((!this.downloadRadio.isChecked()) || (this.downloadAdapter.isEditable())) {
			if ((!this.uploadRadio.isChecked()) || (this.uploadAdapter.isEditable()))
				return;
			if (this.uploadTasks.isEmpty()) {
				showEmptyUploadTip();
			} else {
				this.emptyTipView.setVisibility(View.GONE);
				refreshList(this.uploadTasks);
			}
			this.uploadAdapter.notifyDataSetChanged();
		} else {
			if (this.downloadTasks.isEmpty()) {
				showEmptyDownloadTip();
			} else {
				this.emptyTipView.setVisibility(View.GONE);
				refreshList(this.downloadTasks);
			}
			this.downloadAdapter.notifyDataSetChanged();
		}
	}

	private void resumeTask(TransferTask task) {
		// Types 1 and 3 resume as a download; every other type resumes as an upload.
		if (task.getType() == 1 || task.getType() == 3) {
			TransferStateManager.getInstance().resumeTransfers(true);
		} else {
			TransferStateManager.getInstance().resumeTransfers(false);
		}
		// A resume intent carrying this task's id goes to TransferService, so resume-all starts
		// the service once per resumed task.
		Intent startIntent = new Intent();
		startIntent.setClass(getActivity(), TransferService.class);
		startIntent.putExtra("trasnferType", TransferAction.resume);
		startIntent.putExtra("taskId", task.getTaskId());
		getActivity().startService(startIntent);
	}

	final void showEmptyUploadTip() {
		this.emptyTipView.setText(getResources().getString(R.string.no_upload_task));
		this.emptyTipView.setVisibility(View.VISIBLE);
	}

	// Moves tasks in state 104 from the third position on to the front of the list
	void refreshList(List list) {
		// Held for the whole pass because elements are removed and reinserted by index.
		synchronized (taskLock) {
			// Indices 0 and 1 are never inspected. Removing at i and inserting at 0 shifts the
			// earlier elements back by one, so the next index examined holds the element that
			// followed the moved one. e.g. [a, b, c, X(104), d] becomes [X, a, b, c, d] and d is
			// checked next. Later matches land in front of earlier ones: [a, b, X, Y] with both in
			// state 104 ends as [Y, X, a, b].
			for (int i = 2; i < list.size(); i++) {
				TransferTask task = (TransferTask) list.get(i);
				if (task.getState() == 104) {
					task = (TransferTask) list.remove(i);
					list.add(0, task);
					this.uploadAdapter.notifyDataSetChanged();
				} else if (task.getState() == 104) {
					list.remove(i);
					list.add(task);
					this.uploadAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void selectAllItems(List list, boolean isChecked) {
		int index;
		// The adapter is chosen by the checked tab, not by the list passed; the list only bounds
		// the row indices 0 to size-1.
		if (this.downloadRadio.isChecked()) {
			for (index = 0; index < list.size(); index++) {
				this.downloadAdapter.setChecked(index, isChecked);
			}

		} else {
			for (index = 0; index < list.size(); index++) {
				this.uploadAdapter.setChecked(index, isChecked);
			}
		}
	}

	void setMultiOperateMode(boolean multiOperate) {
		// Swaps two pairs of views: true shows the multi-operate title and delete bar in place of
		// the normal title and bottom bar, and false restores them.
		this.bottomLayout.setVisibility(multiOperate ? View.GONE : View.VISIBLE);
		this.multiOperateTitle.setVisibility(multiOperate ? View.VISIBLE
				: View.GONE);
		this.downloadManagerTitle.setVisibility(multiOperate ? View.GONE
				: View.VISIBLE);
		this.deleteLayout.setVisibility(multiOperate ? View.VISIBLE : View.GONE);
	}

	public final void updateSelectionInfo(int selectionCount, int taskCount) {
		// With zero selected only the count text changes and the select-all button keeps its
		// label. Otherwise the button shows the reverse-select label when every task is selected:
		// e.g. (3, 5) shows the count 3 with the select label, and (5, 5) shows the reverse-select
		// label.
		if (selectionCount == 0) {
			this.selectedCountText.setText(getResources().getString(
					R.string.selectFile));
		} else {
			this.selectedCountText.setText(String.format(getResources().getString(
					R.string.multi_file_operate_number), new Object[] { Integer
					.valueOf(selectionCount) }));
			if (selectionCount == taskCount) {
				this.selectAllButton.setText(getResources().getString(
						R.string.revSelect));
				this.selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_mark_all_selected, 0, 0);
			} else {
				this.selectAllButton.setText(getResources().getString(
						R.string.select));
				this.selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_mark_all, 0, 0);
			}
		}
	}

	/**
	 * Returns whether multi-select was active, judged by the multi-operate title's visibility.
	 * DeleteConfirmListener calls this before reading the adapters' selected tasks. This method
	 * resets the layout, the select-all button and the checked tab's editable flag and check
	 * marks, and makes no clearTasks call.
	 */
	public final boolean cancelMultiSelect() {
		boolean result = true;
		int visible = this.multiOperateTitle.getVisibility();
		if (visible == View.VISIBLE) {
			setMultiOperateMode(false);
			this.selectAllButton.setText(getResources().getString(
					R.string.select));
			this.selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_mark_all, 0, 0);
			if (this.downloadRadio.isChecked()) {
				this.downloadAdapter.setEditable(false);
				this.downloadAdapter.clearChecked();
				this.downloadAdapter.notifyDataSetChanged();
				if (downloadTasks.size() > 0) {
					this.emptyTipView.setVisibility(View.GONE);
				}
			} else if (this.uploadRadio.isChecked()) {
				this.uploadAdapter.setEditable(false);
				this.uploadAdapter.notifyDataSetChanged();
				this.uploadAdapter.clearChecked();
				if (uploadTasks.size() > 0) {
					this.emptyTipView.setVisibility(View.GONE);
				}
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
