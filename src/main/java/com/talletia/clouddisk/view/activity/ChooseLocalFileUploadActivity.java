/*
 * Browses local storage from the mount root and collects files to upload to a chosen target
 * folder. loadDirectory refills the shared files list behind the adapter, with folders first and
 * then files. It also clears the adapter's selection and calls onSelected to reset the upload
 * button label. Item clicks either descend through loadDirectory or toggle a file in the adapter's
 * selection, and Back climbs one folder per press until the mount root. The target folder comes
 * back from SelectedUpLoadPathActivity through onActivityResult, and the upload button hands 1 to
 * 100 selected files to TransferHelper and closes the screen.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.adapter.LocalFileAdapter;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.listener.SelectionCallback;
import com.talletia.clouddisk.service.task.TransferHelper;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick local files to upload.
 */
public class ChooseLocalFileUploadActivity extends BaseActivity implements View.OnClickListener, SelectionCallback {
    /**
     * Shared with the list: its selected-file list is both the source of the count on the upload
     * button and the set that gets uploaded.
     */
    LocalFileAdapter adapter;

    private TextView pathTextView;
    private Button leftButton;

    private Button uploadButton;
    private ListView fileListView;
    /**
     * The mount root (/mnt on the phone) is the root: it uses the sdcard filter, hides select-all
     * and lets back leave the activity.
     */
    private String currentPath = StoragePaths.getMountRoot();

    /**
     * Rows in display order, directories first and then regular files; it is cleared and refilled
     * in place rather than reassigned, because the adapter was given this list object in onCreate.
     */
    List<File> files = new ArrayList<File>();
    private ImageView backButton;
    CheckBox selectAllCheckBox;
    private TextView uploadPathTextView;
    private RelativeLayout uploadPathLayout;
    /**
     * Target folder for uploads; it starts at the app's default folder and is replaced by the
     * SAVE_PATH extra returned from the path picker.
     */
    private String uploadPath = "/apps/zte";
    /**
     * Regular files of the last folder that listed successfully, in sorted order; an empty or
     * unreadable folder leaves it as it was.
     */
    List<File> regularFiles = new ArrayList<File>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_local_file_upload_activity);
        backButton = (ImageView) findViewById(R.id.back);
        leftButton = (Button) findViewById(R.id.leftButton);
        uploadButton = (Button) findViewById(R.id.rightButton);
        fileListView = (ListView) findViewById(R.id.local_file_list);
        pathTextView = (TextView) findViewById(R.id.localPath);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        uploadPathTextView = (TextView) findViewById(R.id.upload_to_path);
        uploadPathLayout = (RelativeLayout) findViewById(R.id.upload_to_path_layout);
        backButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        uploadPathLayout.setOnClickListener(this);
        fileListView.setOnItemClickListener(new LocalFileItemClickListener(this));
        selectAllCheckBox.setOnCheckedChangeListener(new SelectAllCheckedListener(this));
        // The label swaps the leading default-folder prefix for the app_root string; replaceFirst
        // takes a regular expression, and this prefix has no special characters.
        uploadPathTextView.setText(String.format(getResources().getString(R.string.upload_to),
                uploadPath.replaceFirst("/apps/zte",
                        getResources().getString(R.string.app_root))));
        // The adapter must exist before loadDirectory runs, since that method clears the adapter's
        // selection and notifies it.
        adapter = new LocalFileAdapter(files, this);
        fileListView.setAdapter(adapter);
        // If the mount root is empty or unreadable, the list stays empty and only a toast appears.
        this.loadDirectory(new File(currentPath));
    }

    /**
     * Opens a folder, or toggles the selection of a file.
     */
    final void onFileItemClicked(final int position) {
        // position indexes files directly, so files must match what the adapter shows;
        // loadDirectory keeps them in step by notifying the adapter after each refill.
        File file = files.get(position);
        if (file.isDirectory()) {
            loadDirectory(file);
        } else {
            // Clicking the same file twice removes it again; the adapter is notified so check
            // marks redraw, and the button label is recomputed from the new selection size.
            if (adapter.getSelectedFiles().contains(file)) {
                adapter.getSelectedFiles().remove(file);
            } else {
                adapter.getSelectedFiles().add(file);
            }
            adapter.notifyDataSetChanged();
            onSelected(adapter.getSelectedFiles().size());
        }
    }

    /**
     * When the folder is empty or unreadable, the previous listing, path and selection stay
     * unchanged and only a toast is shown.
     */
    private void loadDirectory(final File folder) {
        String path = folder.getPath();
        File[] filesArray;
        // Only the exact mount root path uses the sdcard filter and hides select-all; every deeper
        // folder uses the visible-file filter and shows select-all again.
        if (path.equals(StoragePaths.getMountRoot())) {
            filesArray = folder.listFiles(new SdcardFileFilter(this));
            selectAllCheckBox.setVisibility(View.GONE);
        } else {
            selectAllCheckBox.setVisibility(View.VISIBLE);
            filesArray = folder.listFiles(new VisibleFileFilter(this));
        }
        // listFiles gives null for an unreadable folder, so null and zero entries share the toast
        // branch; select-all visibility has already changed even on that branch.
        if (filesArray != null && filesArray.length != 0) {
            // currentPath changes only on success, so Back after a failed open still steps up from
            // the last listed folder.
            currentPath = path;
            selectAllCheckBox.setChecked(false);
            // File sorts by path, then the split keeps that order within each group, e.g. z.txt,
            // docs, a.txt sort to a.txt, docs, z.txt and display as docs, a.txt, z.txt.
            Arrays.sort(filesArray);
            regularFiles.clear();
            List<File> directories = new ArrayList<File>();
            for (File tmpFile : filesArray) {
                if (tmpFile.isFile()) {
                    regularFiles.add(tmpFile);
                } else {
                    directories.add(tmpFile);
                }
            }
            // The old selection belongs to the previous folder, so it is dropped and the button
            // goes back to the plain upload label.
            adapter.getSelectedFiles().clear();
            onSelected(0);

            files.clear();
            files.addAll(directories);
            files.addAll(regularFiles);
            // Shows the path with the mount root swapped for the local label; String.replace
            // substitutes every literal occurrence, not only the first.
            pathTextView.setText(this.currentPath.replace(StoragePaths.getMountRoot(),
                    ZteCloudDiskApplication.getInstance().getString(R.string.local)));
            adapter.notifyDataSetChanged();
        } else {
            // Built on the application context rather than this activity.
            Toast.makeText(ZteCloudDiskApplication.getInstance(),
                    ZteCloudDiskApplication.getInstance().getString(R.string.folders_empty), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the mount root Back falls through to the default handling, which leaves the
            // activity; anywhere else it lists the parent folder and consumes the key.
            if (currentPath.equals(StoragePaths.getMountRoot())) {
                return super.onKeyDown(keyCode, event);
            } else {
                // If the parent turns out empty or unreadable, currentPath stays the same, so the
                // next Back tries the same parent again.
                loadDirectory(new File(CloudDiskUtils.getParentPath(currentPath)));
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onSelected(final int selecteNumber) {
        // Zero gives the plain label; otherwise the count is formatted into upload_with_num, e.g.
        // 3 selected files put 3 into that string.
        if (0 == selecteNumber) {
            uploadButton.setText(this.getResources().getString(R.string.upload));
        } else {
            uploadButton.setText(String.format(this.getResources().getString(R.string.upload_with_num),
                    selecteNumber));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK replaces the target, so a cancelled picker keeps the old path and label;
        // on success data must carry SAVE_PATH, since it is read without a null check.
        if (resultCode == RESULT_OK) {
            uploadPath = data.getStringExtra("SAVE_PATH");
            uploadPathTextView.setText(String.format(getResources().getString(R.string.upload_to),
                    uploadPath.replaceFirst("/apps/zte", getResources().getString(R.string.app_root))));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.leftButton:
            finish();
            break;
            case R.id.rightButton:
            List<File> selectedFiles = adapter.getSelectedFiles();
            // An empty selection only shows a toast and keeps the screen open.
            if (selectedFiles.size() <= 0) {
                Toast.makeText(this, getString(R.string.selectAtleastOneFile), Toast.LENGTH_SHORT).show();
            } else if (selectedFiles.size() > 0 && selectedFiles.size() <= 100) {
                // The upload limit is 100: exactly 100 files are handed to TransferHelper with the
                // current uploadPath, while 101 opens the limit dialog instead.
                TransferHelper taskHelper = new TransferHelper();
                taskHelper.uploadFiles(selectedFiles, this.uploadPath);
                finish();
            } else {
                // This dialog keeps only the close button, whose default listener dismisses it,
                // and the selection stays so the user can trim it.
                CustomAlertDialog dialog = new CustomAlertDialog(this, AlertType.AlertWithContent);
                dialog.setContentText(getResources().getString(R.string.max_twenty_upload_num))
                        .setTitleText(getResources()
                                .getString(R.string.upload_title))
                        .hidePositiveButton()
                        .setNegativeText(getResources().getString(R.string.file_detail_close));
                dialog.show();
            }
            break;
            case R.id.upload_to_path_layout:
            // The current target is passed so the picker can start there; onActivityResult does
            // not check request code 1.
            Intent it = new Intent(this, SelectedUpLoadPathActivity.class);
            it.putExtra("CURRENT_DIR", uploadPath);
            startActivityForResult(it, 1);
            break;
            default:
            break;
        }
    }
}
