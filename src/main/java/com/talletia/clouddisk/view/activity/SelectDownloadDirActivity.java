/*
 * Browses local directories so the user can pick where downloads are saved, starting at the mount
 * root. At the root, names are filtered by SdcardDirFilter; below the root, by VisibleDirFilter.
 * The adapter is backed by dirs itself, so refreshDirList updates the list by refilling dirs and
 * notifying the adapter. currentPath is package-visible, so DownloadDirItemClickListener, which is
 * given this activity, can reach it. Confirming creates a "ZCloudDisk" folder under the current
 * directory and returns its path with RESULT_OK. Back climbs one level at a time until it reaches
 * the root.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * select local download dir activity.
 */

public class SelectDownloadDirActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView dirListView;
    private Button leftButton;
    private Button rightButton;
    private TextView pathView;
    private ImageView backButton;
    /**
     * Built over dirs, so changes to that list only show after notifyDataSetChanged.
     */
    private ArrayAdapter dirAdapter;
    private TextView emptyView;
    List dirs = new ArrayList();
    /**
     * The mount root (/mnt on the phone) is the root: there only storage dirs are listed, it cannot
     * be chosen, and back leaves the screen.
     */
    String currentPath = StoragePaths.getMountRoot();

    // show the dir list
    final void refreshDirList() {
        // first hide it
        emptyView.setVisibility(View.GONE);
        File file = new File(currentPath);
        String[] names;
        // The filter depends on whether the current path is exactly the mount root.
        if (currentPath.equals(StoragePaths.getMountRoot())) {
            names = file.list(new SdcardDirFilter(this));
        } else {
            names = file.list(new VisibleDirFilter(this));
        }
        // File.list returns null when the path is not a readable directory. Both null and an empty
        // array clear the list and show the empty view.
        if (names != null && names.length > 0) {
            dirs.clear();
            dirs.addAll(Arrays.asList(names));
            // Natural String order is case-sensitive, so "Zoo" sorts before "apps".
            Collections.sort(dirs);
            dirAdapter.notifyDataSetChanged();
        } else {
            dirs.clear();
            dirAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    final void updatePathView() {
        // The mount root is swapped for the local label, e.g. "/mnt/sdcard" becomes the
        // label plus "/sdcard".
        pathView.setText(currentPath.replace(StoragePaths.getMountRoot(),
                getResources().getString(R.string.local)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.leftButton:
                this.finish();
                break;
            case R.id.rightButton:
                // Confirming at the root only shows a toast.
                if (!currentPath.equals(StoragePaths.getMountRoot())) {
                    // For example, "/mnt/sdcard" becomes "/mnt/sdcard/ZCloudDisk".
                    String downloadDir = currentPath + "/" + "ZCloudDisk";
                    // If the directory cannot be ensured, a toast is shown and the screen stays
                    // open with no result set.
                    if (CloudDiskUtils.ensureDirectory(downloadDir)) {
                        Intent intent = new Intent();
                        intent.putExtra("DOWNLOAD_DIR", downloadDir);
                        SelectDownloadDirActivity.this
                                .setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast
                                .makeText(
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.create_default_download_dir_error),
                                        Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.not_create_root_path),
                            Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_download_dir_activity);
        dirListView = (ListView)this.findViewById(R.id.loacalDirListView);
        leftButton = (Button)findViewById(R.id.leftButton);
        rightButton = (Button)findViewById(R.id.rightButton);
        pathView = (TextView)findViewById(R.id.local_path);
        backButton = (ImageView)findViewById(R.id.back);
        emptyView = (TextView)findViewById(R.id.empty_folders);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dirListView.setOnItemClickListener(new DownloadDirItemClickListener(this));
        backButton.setOnClickListener(this);

        dirAdapter = new ArrayAdapter(SelectDownloadDirActivity.this,
                R.layout.array_adapter_item, R.id.folderName, dirs);
        dirListView.setAdapter(dirAdapter);
        // The adapter is set first, since refreshDirList notifies it.
        refreshDirList();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Below the root, Back moves up one level and the event is consumed. At the root the
            // event falls through to the default handling.
            if (!currentPath.equals(StoragePaths.getMountRoot())) {
                handled = true;
                currentPath = CloudDiskUtils.getParentPath(currentPath);
                // The path text is updated before the list is reloaded, so both show the parent
                // directory.
                updatePathView();
                refreshDirList();
            }
        }

        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }
}
