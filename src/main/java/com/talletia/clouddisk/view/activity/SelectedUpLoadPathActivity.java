/*
 * Lets the user choose a cloud folder as an upload target. It starts from the folder passed in the
 * "CURRENT_DIR" extra, and "/apps/zte" is the root shown as the app label. loadFolder first shows
 * the application's cached listing, then asks FileListManager to refresh it whenever the network
 * is up. Results come back through onLoaded and onError, because the activity registers as the
 * application's sync and error listener and unregisters in onDestroy. onPath moves into a folder
 * just made with CreateFolderDialog. Confirming returns currentDir as "SAVE_PATH", and Back climbs
 * one level at a time until it reaches the root.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.callback.DataCallback;
import com.talletia.clouddisk.listener.ItemCallback;
import com.talletia.clouddisk.listener.PathCallback;
import com.talletia.clouddisk.service.task.CreateFolderDialog;
import com.talletia.clouddisk.task.FileListManager;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;

import java.util.ArrayList;
import java.util.List;

/**
 * select cloud upload path.
 */

public class SelectedUpLoadPathActivity extends BaseActivity implements
        View.OnClickListener, DataCallback, ItemCallback, PathCallback {

    /** Button of back */
    private ImageView backButton;

    /** the new dir */
    private ImageView newDirButton;

    /** Button of left */
    private Button leftButton;

    /** Button of right */
    private Button rightButton;

    /** view of path */
    private TextView pathView;

    /** the folder list. */
    private ListView fileListView;

    /** array adapter list */
    ArrayAdapter fileAdapter;

    /** show loading info when sync file. */
    private LinearLayout loadingView;

    /** if the dir is empty, show the empty text. */
    private TextView emptyView;

    /** create folder dialog. */
    private CreateFolderDialog newDirTask;

    /** folders shown in the list. */
    List items = new ArrayList();

    /**
     * onCreate overwrites this default with the "CURRENT_DIR" extra.
     */
    String currentDir = "/apps/zte";

    /**
     * The list is cleared first so the previous folder's entries never linger. When nothing is
     * cached and the device is offline, neither the spinner nor the empty text is shown.
     */
    final void loadFolder() {
        // hide the loading tab
        loadingView.setVisibility(View.GONE);

        // hide the empty tab
        emptyView.setVisibility(View.GONE);

        updatePathView();

        items.clear();
        fileAdapter.notifyDataSetChanged();

        // show the cloud cached data
        List cache = ZteCloudDiskApplication.getInstance().getCachedList(
                currentDir);
        if (cache == null && CloudDiskUtils.isNetworkConnected()) {
            emptyView.setVisibility(View.GONE);

            loadingView.setVisibility(View.VISIBLE);
            new FileListManager(this).refreshAsync(currentDir);

        } else if (cache != null) {
            // getSelectedPaths picks the entries to list out of the raw cached listing.
            List dirs = CloudDiskUtils.getSelectedPaths(cache);
            if (dirs.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                items.addAll(dirs);
                fileAdapter.notifyDataSetChanged();
            }
        }

        // A refresh is requested whenever the network is up, so a cached listing is replaced once
        // onLoaded arrives.
        if (CloudDiskUtils.isNetworkConnected()) {
            new FileListManager(this).refreshAsync(currentDir);
        }

    }

    private void updatePathView() {
        // replaceFirst treats the first argument as a regex, and it contains no special
        // characters. For example, "/apps/zte/photos" becomes the app label followed by "/photos".
        pathView.setText(currentDir.replaceFirst("/apps/zte",
                getResources().getString(R.string.app_root)));
    }

    @Override
    public final void onError(CloudException e) {
        // hide the loading tab; the error shows where no folders are listed
        loadingView.setVisibility(View.GONE);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The text is set whether or not the view is shown. onLoaded changes only visibility, so a
        // later empty state still shows this error text.
        emptyView
                .setText(getResources().getString(R.string.get_cloud_dir_error));
    }

    /**
     * Receives the listing; replies for a dir other than currentDir only go
     * to the cache, so a late reply cannot replace the shown list.
     */
    @Override
    public final void onLoaded(Object result, String path) {
        List dirs = (List)result;

        // hide the loading tab
        loadingView.setVisibility(View.GONE);

        if (path.equals(currentDir)) {
            List selectDirs = CloudDiskUtils.getSelectedPaths(dirs);
            if (selectDirs.isEmpty()) {
                // show empty
                emptyView.setVisibility(View.VISIBLE);
                items.clear();
                fileAdapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.GONE);
                items.clear();
                items.addAll(selectDirs);
                fileAdapter.notifyDataSetChanged();
            }
        }

        // Every reply is cached in its raw, unfiltered form, whatever its path.
        ZteCloudDiskApplication.getInstance().cacheList(path, dirs);
    }

    @Override
    public final void onOperationError(CloudException e) {
        // The application context is used, so the toast does not depend on this activity.
        Toast.makeText(ZteCloudDiskApplication.getInstance(), e.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPath(String path) {
        // Only acts when the created path is currentDir plus the dialog's new name; other sync
        // events, and any before this screen's dialog was opened, are ignored.
        if (newDirTask != null && (currentDir + "/" + newDirTask.getNewName()).equals(path)) {

            // show the empty tab
            emptyView.setVisibility(View.VISIBLE);

            // The old folder is refreshed before currentDir changes, so the parent's listing will
            // include the new folder. Because of the path check, the reply for that old folder
            // only updates the cache. For example, currentDir "/apps/zte/a" with the new name "b"
            // moves to "/apps/zte/a/b".
            ZteCloudDiskApplication.getInstance()
                    .refreshFolder(currentDir);

            // sync with the server
            new FileListManager(this).refreshAsync(currentDir);

            // change the current dir
            currentDir = path;

            // update path
            updatePathView();

            // The new folder starts out empty, so the list is cleared and the empty text is shown
            // without waiting for a reply.
            items.clear();
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.leftButton:
                this.finish();
                break;
            case R.id.new_dir:
                // A new dialog is built on each tap and kept, because onPath compares against its
                // new name.
                newDirTask = new CreateFolderDialog(currentDir,
                        SelectedUpLoadPathActivity.this, true);
                newDirTask.showDialog();

                break;
            case R.id.rightButton:
                Intent intent = new Intent();
                // Returns the folder currently shown, with no further check.
                intent.putExtra("SAVE_PATH", currentDir);
                SelectedUpLoadPathActivity.this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.selected_upload_path_activity);
        backButton = (ImageView)this.findViewById(R.id.back);
        newDirButton = (ImageView)this.findViewById(R.id.new_dir);
        leftButton = (Button)findViewById(R.id.leftButton);
        rightButton = (Button)findViewById(R.id.rightButton);
        pathView = (TextView)findViewById(R.id.cloud_path);
        fileListView = (ListView)findViewById(R.id.cloud_file_list);
        loadingView = (LinearLayout)findViewById(R.id.loading);
        emptyView = (TextView)findViewById(R.id.empty_folders);
        backButton.setOnClickListener(this);
        newDirButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        fileListView.setOnItemClickListener(new UploadPathItemClickListener(
                this));

        // These registrations feed onLoaded, onError and onPath. onDestroy removes them so the
        // application stops calling back into a destroyed screen.
        ZteCloudDiskApplication.getInstance().addErrorListener(
                this);
        ZteCloudDiskApplication.getInstance()
                .addSyncListener(this);

        currentDir = this.getIntent().getStringExtra("CURRENT_DIR");

        updatePathView();

        // Built over items, so loadFolder and the callbacks update the list by changing items and
        // notifying the adapter.
        fileAdapter = new ArrayAdapter(SelectedUpLoadPathActivity.this,
                R.layout.array_adapter_item, R.id.folderName, items);
        fileListView.setAdapter(fileAdapter);
        loadFolder();
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.talletia.clouddisk.view.activity.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZteCloudDiskApplication.getInstance().removeErrorListener(
                this);
        ZteCloudDiskApplication.getInstance().removeSyncListener(
                this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Below "/apps/zte", Back moves up a level, reloads, and consumes the event. At the
            // root the default handling runs.
            if (!currentDir.equals("/apps/zte")) {
                handled = true;
                currentDir = CloudDiskUtils.getParentPath(currentDir);
                loadFolder();
            }
        }

        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }
}
