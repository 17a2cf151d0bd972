/*
 * Browses the download folder taken from AppPreferences and opens files with FileOpener. loadFiles
 * refills the shared entries list behind the adapter, folders first and then files, and toggles
 * the empty view. Item clicks descend into folders, and Back climbs to the parent until it reaches
 * the download folder again, where the default Back handling runs. Without a download folder, the
 * activity shows a toast and finishes.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.adapter.FileChooserAdapter;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.FileOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * local file list
 */
public class LocalDownloadListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    private TextView emptyView;

    private FileChooserAdapter adapter;
    private String currentDir;
    private ImageView backButton;
    private TextView pathTextView;

    private List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_download_list_activity);
        listView = (ListView) findViewById(R.id.local_list_view);
        emptyView = (TextView) findViewById(R.id.folder_empty);
        backButton = (ImageView) findViewById(R.id.back);
        pathTextView = (TextView) findViewById(R.id.download_path);
        currentDir = AppPreferences.getDownloadDir();
        // A null folder ends the activity before the adapter or listeners exist, and the return
        // stops onCreate there.
        if (null == currentDir) {
            Toast.makeText(this, getResources().getString(R.string.get_downloaded_files_error), Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        adapter = new FileChooserAdapter(entries, this);
        listView.setAdapter(adapter);
        loadFiles();
        updatePathText();
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(new DownloadListFinishListener(this));
    }

    /**
     * update local path text
     */
    private void updatePathText() {
        // Drops the mount prefix for display, e.g. /mnt/sdcard/Download shows sdcard/Download and
        // /storage/emulated/0/Download shows emulated/0/Download; any other path leaves the
        // previous text.
        if (currentDir.startsWith("/mnt/")) {
            pathTextView.setText(currentDir.substring(5, currentDir.length()));
        } else if (currentDir.startsWith("/storage/")) {
            pathTextView.setText(currentDir.substring(9, currentDir.length()));
        }
    }

    private void loadFiles() {
        // Hidden first, then shown again only when nothing is listed; an empty or unreadable
        // folder clears the list but still remains the current folder.
        emptyView.setVisibility(View.GONE);
        File[] filesArray = new File(currentDir).listFiles(new LocalDownloadFileFilter(this));
        if (filesArray != null && filesArray.length != 0) {
            // Sorted by path, so each group, directories and then files, keeps that order.
            Arrays.sort(filesArray);
            List<File> regularFiles = new ArrayList<File>();
            List<File> directories = new ArrayList<File>();
            for (File tmpFile : filesArray) {
                if (tmpFile.isFile()) {
                    regularFiles.add(tmpFile);
                } else {
                    directories.add(tmpFile);
                }
            }
            entries.clear();
            entries.addAll(directories);
            entries.addAll(regularFiles);
            adapter.notifyDataSetChanged();
        } else {
            entries.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        File file = entries.get(position);
        File tmp = new File(file.getPath());
        // Existence is checked again at click time, since the entry may have gone after listing.
        if (!tmp.exists()) {
            Toast.makeText(this, getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
        } else if (tmp.isFile()) {
            FileOpener fo = new FileOpener();
            fo.open(tmp);
        } else {
            // Entries that exist but are not regular files are treated as folders.
            currentDir = file.getPath();
            loadFiles();
            updatePathText();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back climbs one level per press until currentDir equals the configured folder, e.g.
            // from Download/a/b two presses reach Download.
            if (!currentDir.equals(AppPreferences.getDownloadDir())) {
                currentDir = CloudDiskUtils.getParentPath(currentDir);
                loadFiles();
                updatePathText();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
