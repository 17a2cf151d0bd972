/*
 * Shows upload and download tasks as rows whose size line, status text and buttons depend on each
 * task's numeric state and type, and in edit mode swaps the buttons for a checkbox. getView
 * rebinds everything each time, then attaches new pause, resume and retry listeners that capture
 * the current task, so a recycled row acts on the task it now shows. The static pauseTask and
 * resumeTask take the adapter as an argument and reach TransferService through its activity.
 * Selected tasks and row check states are kept apart: selectedTasks changes only under
 * TransferListFragment.taskLock, while checkedStates is keyed by row position.
 */
package com.talletia.clouddisk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.download.DownloadTask;
import com.baidu.download.FileUploadTask;
import com.baidu.download.PcsFileDownload;
import com.baidu.download.PcsFileUploader;
import com.baidu.download.TaskManager;
import com.baidu.download.TransferTask;
import com.baidu.download.MediaType;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.TransferAction;
import com.talletia.clouddisk.listener.TransferStatusListener;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.service.task.TransferStateManager;
import com.talletia.clouddisk.util.BitmapCache;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.ImageLoadListener;
import com.talletia.clouddisk.util.ImageLoader;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows transfer tasks with state-dependent controls; in edit mode it also holds the
 * selected tasks.
 */
public final class TransferAdapter extends BaseAdapter implements ImageLoadListener {

    /**
     * True while edit mode is on; getView then shows checkboxes and hides every transfer button
     * and the status line.
     */
    private boolean editable;

    /**
     * Stays null unless the constructor's flag asks for a handler.
     */
    private Handler handler;

    /**
     * Replaced by the caller's list, not copied; elements are cast to TransferTask, and getView
     * binds nothing for a position past its end.
     */
    private List items = new ArrayList();

    /**
     * Tasks picked in edit mode; every change goes through TransferListFragment.taskLock.
     */
    private List selectedTasks = new ArrayList();

    /**
     * Keyed by row position, so a state does not follow its task if the list changes order.
     */
    private SparseBooleanArray checkedStates;

    /**
     * Package-private; supplies the context for inflating rows and starting TransferService.
     */
    Activity activity;

    public TransferAdapter(List list, boolean isHandler, Activity activity) {
        this.checkedStates = new SparseBooleanArray();
        this.items = list;
        this.activity = activity;
        // Only a true flag creates a TransferRefreshHandler and passes it to BitmapCache.init;
        // with false, handler stays null and BitmapCache.init is not called here.
        if (isHandler) {
            this.handler = new TransferRefreshHandler(this);
            BitmapCache.init(this.handler);
        }
    }

    /**
     * Starts TransferService through the adapter's activity with TransferAction.pause and the task
     * id as the "taskId" extra.
     */
    static void pauseTask(TransferAdapter adapter, long taskId) {
        Intent intent = new Intent();
        intent.setClass(adapter.activity, TransferService.class);
        intent.putExtra("trasnferType", TransferAction.pause);
        intent.putExtra("taskId", taskId);
        adapter.activity.startService(intent);
    }

    /**
     * Resumes a task: a positive id goes through TransferService, anything else starts again
     * through TaskManager.startFileTask.
     */
    static void resumeTask(TransferAdapter adapter, TransferTask task) {
        long taskId = task.getTaskId();
        // type 1 and 3 are downloads, 0 is an upload
        if (task.getType() != 1 && task.getType() != 3) {
            // The getInstance result is ignored; resumeTransfers is static.
            TransferStateManager.getInstance();
            TransferStateManager.resumeTransfers(false);
        } else {
            TransferStateManager.getInstance();
            TransferStateManager.resumeTransfers(true);
        }
        // A fresh status listener on the application's main handler is attached before either path
        // below restarts the task.
        task.setListener(new TransferStatusListener(ZteCloudDiskApplication.getInstance().mainHandler));
        if (taskId > 0L) {
            Intent intent = new Intent();
            intent.setClass(adapter.activity, TransferService.class);
            intent.putExtra("trasnferType", TransferAction.resume);
            intent.putExtra("taskId", taskId);
            adapter.activity.startService(intent);
        } else {
            // A task without an id is handed straight to TaskManager after the application prepares for
            // transfer.
            ZteCloudDiskApplication.getInstance().getTransferManager();
            TaskManager.startFileTask(ZteCloudDiskApplication.getInstance(), task);
        }
    }

    /**
     * Swaps the pause and start buttons: if pause is visible it is hidden and start shown,
     * otherwise the reverse; the retry button is left as it is.
     */
    static void toggleTransferButtons(ViewHolder holder) {
        if (holder.pauseButton.getVisibility() == View.VISIBLE) {
            holder.pauseButton.setVisibility(View.GONE);
            holder.startButton.setVisibility(View.VISIBLE);
        } else {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.startButton.setVisibility(View.GONE);
        }
    }

    /**
     * Multiplying by 100 before dividing keeps the integer percent: total 2000 and done 500 give
     * 100 * 500 / 2000 = 25, shown after both sizes as "(25%)". Dividing first would give 0 for
     * any done below total. A total of zero or less shows "0%" and avoids dividing by zero.
     */
    private static void updateProgress(ViewHolder holder, long total, long done) {
        holder.sizeView.setVisibility(View.VISIBLE);
        if (total > 0L)
            holder.sizeView.setText(CloudDiskUtils.formatSize(done) + "/"
                    + CloudDiskUtils.formatSize(total) + "(" + 100L * done / total + "%)");
        else {
            holder.sizeView.setText("0%");
        }
    }

    /**
     * Shows the failure text for the task's type, type 0 as an upload and 1 or 3 as a download,
     * and makes the status line visible.
     */
    private static void updateStatus(ViewHolder holder, TransferTask task) {
        if (task.getType() == 0) {
            holder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.upload_failed));
        } else if ((task.getType() == 1) || (task.getType() == 3)) {
            holder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.download_error));
        }
        holder.progressText.setVisibility(View.VISIBLE);
    }

    public final void clearChecked() {
        this.checkedStates.clear();
    }

    public final void setChecked(int position, boolean checked) {
        this.checkedStates.put(position, checked);
    }

    /**
     * Adds every given task under taskLock; duplicates are kept, as selectedTasks is an ArrayList.
     */
    public final void addTasks(List tasks) {
        synchronized (TransferListFragment.taskLock) {
            this.selectedTasks.addAll(tasks);
        }
    }

    public final void addTask(TransferTask task) {
        synchronized (TransferListFragment.taskLock) {
            this.selectedTasks.add(task);
        }
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public final void onImageLoaded() {
        notifyDataSetChanged();
    }

    /**
     * Removes only the first matching entry, as ArrayList.remove does.
     */
    public final void removeTask(TransferTask task) {
        synchronized (TransferListFragment.taskLock) {
            this.selectedTasks.remove(task);
        }
    }

    /**
     * Returns a read-only view backed by selectedTasks, not a copy, so it reflects later adds and
     * removes; reading it takes no lock.
     */
    public final List getSelectedTasks() {
        return Collections.unmodifiableList(this.selectedTasks);
    }

    /**
     * Clears under taskLock; checkedStates is cleared separately through clearChecked.
     */
    public final void clearTasks() {
        synchronized (TransferListFragment.taskLock) {
            this.selectedTasks.clear();
        }
    }

    public final boolean isEditable() {
        return this.editable;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder localViewHolder;
        if (convertView == null) {
            localViewHolder = new ViewHolder(this, (byte) 0);
            convertView = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.transfer_item, parent,
                    false);
            localViewHolder.thumbnail = ((ImageView) convertView.findViewById(R.id.file_icon));
            localViewHolder.nameView = ((TextView) convertView.findViewById(R.id.file_name));
            localViewHolder.sizeView = ((TextView) convertView.findViewById(R.id.file_size));

            localViewHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.download_item_checkbox));
            localViewHolder.pauseButton = ((ImageView) convertView.findViewById(R.id.imgbtn_pasue_transfer));
            localViewHolder.startButton = ((ImageView) convertView.findViewById(R.id.imgbtn_start_transfer));
            localViewHolder.retryButton = ((ImageView) convertView.findViewById(R.id.imgbtn_retry_transfer));

            localViewHolder.progressText = ((TextView) convertView.findViewById(R.id.file_transfer_status));
            convertView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of items leaves the new or recycled row unbound and returns it.
        if (position < this.items.size()) {
            TransferTask localTransferTask = (TransferTask) this.items.get(position);
            // These two task classes get the folder icon and no thumbnail.
            if ((localTransferTask instanceof PcsFileDownload) || (localTransferTask instanceof PcsFileUploader)) {
                localViewHolder.thumbnail.setImageResource(R.drawable.ic_folder);
            } else {
                String url = localTransferTask.getUrl();
                // Strips the suffix at the last dot, so "photo.jpg.xcloudpcs" becomes "photo.jpg"
                // and the icon and media type come from the remaining extension.
                if (url.endsWith(".xcloudpcs"))
                    url = url.substring(0, url.lastIndexOf("."));
                // The type icon is set first so a recycled row drops the previous task's picture
                // while the thumbnail is looked up.
                localViewHolder.thumbnail.setImageResource(CloudDiskUtils.getFileIcon(url));
                if (CloudDiskUtils.getMediaType(url) == MediaType.Media_Image) {
                    // A download loads its thumbnail through ImageLoader by remote path; an upload
                    // uses BitmapCache by name.
                    if ((localTransferTask instanceof DownloadTask)) {
                        String remotePath = localTransferTask.getPath();
                        Bitmap bitmap = ImageLoader.loadBitmap(remotePath);
                        if (bitmap == null) {
                            ImageLoader.display(localViewHolder.thumbnail.getId(), localViewHolder.thumbnail, remotePath, this);
                        } else {
                            localViewHolder.thumbnail.setImageBitmap(bitmap);
                        }
                    } else if ((localTransferTask instanceof FileUploadTask)) {
                        // Uploads look up the cache by the stripped url; on a miss the type icon
                        // set above stays until a later redraw.
                        Bitmap bitmap = BitmapCache.getCachedBitmap(url);
                        if (bitmap != null)
                            localViewHolder.thumbnail.setImageBitmap(bitmap);
                        else {
                            BitmapCache.sendLoadRequest(url);
                        }
                    }
                }
            }
            // These tasks show a display name built from the remote path; every other task uses
            // getFileName.
            if ((localTransferTask instanceof PcsFileDownload)) {
                localViewHolder.nameView.setText(CloudDiskUtils.getDisplayName(localTransferTask.getPath()));
            } else {
                localViewHolder.nameView.setText(localTransferTask.getFileName());
            }
            long totalSize = localTransferTask.getSize();
            long offset = localTransferTask.getOffset();
            // Sets the size or progress line from the state code.
            switch (localTransferTask.getState()) {
            // -123 and 100 show the total size; the second switch labels them as waiting.
            case -123:
            case 100:
                localViewHolder.sizeView.setVisibility(View.VISIBLE);
                localViewHolder.sizeView.setText(CloudDiskUtils.formatSize(totalSize));
                break;
            // 104, 105 and 106 show the done and total sizes with a percent.
            case 104:
            case 105:
            case 106:
                updateProgress(localViewHolder, totalSize, offset);
                break;
            // The offset is shown instead of the total only when the total is unknown and some
            // bytes were counted: total 0 and offset 4096 show the size of 4096 bytes.
            case 110:
                localViewHolder.sizeView.setVisibility(View.VISIBLE);
                if ((totalSize <= 0L) && (localTransferTask.getOffset() > 0L)) {
                    localViewHolder.sizeView.setText(CloudDiskUtils.formatSize(localTransferTask.getOffset()));
                } else {
                    localViewHolder.sizeView.setText(CloudDiskUtils.formatSize(totalSize));
                }
                break;
            // Any other state also shows progress, and the second switch labels it as failed.
            default:
                updateProgress(localViewHolder, totalSize, offset);
                break;
            }
            // Chooses the status line text; the edit-mode block below may hide it again.
            switch (localTransferTask.getState()) {
            case -123:
            case 100:
                if (localTransferTask.getType() == 0) {
                    localViewHolder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.waiting_for_upload));
                } else if (localTransferTask.getType() == 1 || localTransferTask.getType() == 3) {
                    localViewHolder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.waiting_for_download));
                }
                localViewHolder.progressText.setVisibility(View.VISIBLE);
                break;
            // The status line is hidden so only the progress on the size line shows.
            case 104:
                localViewHolder.progressText.setVisibility(View.GONE);
                break;
            case 105:
                localViewHolder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.task_paused));
                localViewHolder.progressText.setVisibility(View.VISIBLE);
                break;
            case 106:
                updateStatus(localViewHolder, localTransferTask);
                break;
            case 110:
                // Long.valueOf throws NumberFormatException unless the tag is a decimal number, so
                // a task in state 110 must carry one.
                localViewHolder.progressText.setVisibility(View.VISIBLE);
                // The tag is used directly as milliseconds for the date.
                localViewHolder.progressText.setText(CloudDiskUtils.formatDate(Long.valueOf(localTransferTask.getTag()).longValue()));
                break;
            default:
                updateStatus(localViewHolder, localTransferTask);
                break;
            }
            // Runs after both state switches and overrides their visibility choices: all buttons
            // and the status line are hidden, only the checkbox shows.
            if (this.editable) {
                localViewHolder.checkBox.setVisibility(View.VISIBLE);
                localViewHolder.pauseButton.setVisibility(View.GONE);
                localViewHolder.startButton.setVisibility(View.GONE);
                localViewHolder.retryButton.setVisibility(View.GONE);
                localViewHolder.progressText.setVisibility(View.GONE);
                CheckBox localCheckBox = localViewHolder.checkBox;
                Boolean checked = this.checkedStates.get(position);
                localCheckBox.setChecked((checked != null) && (checked.booleanValue()));
            } else {
                localViewHolder.checkBox.setVisibility(View.GONE);
                // Outside edit mode the buttons follow the state: 104 shows pause, 105 start, 106
                // retry, while -123, 100 and 110 show none.
                switch (localTransferTask.getState()) {
                case -123:
                case 100:
                case 110:
                    localViewHolder.pauseButton.setVisibility(View.GONE);
                    localViewHolder.startButton.setVisibility(View.GONE);
                    localViewHolder.retryButton.setVisibility(View.GONE);
                    break;
                case 104:
                    localViewHolder.pauseButton.setVisibility(View.VISIBLE);
                    localViewHolder.startButton.setVisibility(View.GONE);
                    localViewHolder.retryButton.setVisibility(View.GONE);
                    break;
                case 105:
                    localViewHolder.pauseButton.setVisibility(View.GONE);
                    localViewHolder.startButton.setVisibility(View.VISIBLE);
                    localViewHolder.retryButton.setVisibility(View.GONE);
                    // The start button's background matches the task type: type 0 gets the upload
                    // selector, 1 and 3 the download selector.
                    if (localTransferTask.getType() == 0) {
                        localViewHolder.startButton.setBackgroundResource(R.drawable.upload_start_button_selector);
                    } else if (localTransferTask.getType() == 1 || localTransferTask.getType() == 3) {
                        localViewHolder.startButton.setBackgroundResource(R.drawable.download_start_button_selector);
                    }
                    break;
                case 106:
                    localViewHolder.pauseButton.setVisibility(View.GONE);
                    localViewHolder.startButton.setVisibility(View.GONE);
                    localViewHolder.retryButton.setVisibility(View.VISIBLE);
                    // The retry button reuses the start selectors, chosen by type the same way.
                    if (localTransferTask.getType() == 0) {
                        localViewHolder.retryButton.setBackgroundResource(R.drawable.upload_start_button_selector);
                    } else if (localTransferTask.getType() == 1 || localTransferTask.getType() == 3) {
                        localViewHolder.retryButton.setBackgroundResource(R.drawable.download_start_button_selector);
                    }
                    break;
                // Any other state hides pause and start and shows the failure text for the task's
                // type.
                default:
                    localViewHolder.pauseButton.setVisibility(View.GONE);
                    localViewHolder.startButton.setVisibility(View.GONE);
                    if (localTransferTask.getType() == 0) {
                        localViewHolder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.upload_failed));
                    } else if (localTransferTask.getType() == 1 || localTransferTask.getType() == 3) {
                        localViewHolder.progressText.setText(ZteCloudDiskApplication.getInstance().getString(R.string.download_error));
                    }
                    localViewHolder.progressText.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // New listeners on every bind capture this row's holder and task, so a recycled row
            // acts on the task it now shows.
            localViewHolder.pauseButton.setOnClickListener(new PauseClickListener(this, localViewHolder, localTransferTask));
            localViewHolder.startButton.setOnClickListener(new ResumeClickListener(this, localViewHolder, localTransferTask));
            localViewHolder.retryButton.setOnClickListener(new HideRetryClickListener(this, localViewHolder, localTransferTask));
            // Replaces the listener set on the line above; the view holds only one click listener,
            // so only RetryClickListener runs.
            localViewHolder.retryButton.setOnClickListener(new RetryClickListener(this, localViewHolder, localTransferTask));
        }
        return convertView;
    }
}
