/*
 * Shows the rename prompt for one entry. showDialog fills an edit-text alert with the entry's
 * current display name, wires RenameClickListener to act on the input, and schedules
 * RenameInputTask to toggle the soft keyboard 500 ms later. The fields are package-private because
 * both helpers read them; dialog and nameInput are set only once showDialog has run.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.util.Timer;

/**
 * Dialog for renaming files or folders.
 */
public final class RenameDialog {

    Activity activity;
    EditText nameInput;
    CustomAlertDialog dialog;
    String parentPath;
    PcsFileEntry target;

    public RenameDialog(Activity activity, String parentFolder, PcsFileEntry item) {
        this.activity = activity;
        this.parentPath = parentFolder;
        this.target = item;
    }

    public final void showDialog() {
        // The title comes from the application's resources, while the dialog itself is built on
        // the given activity.
        String title = ZteCloudDiskApplication.getInstance()
                .getResources().getString(R.string.inputFileName);
        String displayName = CloudDiskUtils.getDisplayName(target.path);

        dialog = new CustomAlertDialog(activity, AlertType.AlertWithEditText);
        dialog.setPositiveListener(new RenameClickListener(this));
        // The input starts with the current name, so the user edits it rather than retyping it.
        dialog.setTitleText(title).setEditTextContent(displayName);
        nameInput = dialog.getEditText();
        dialog.show();

        new Timer().schedule(new RenameInputTask(this), 500L);
    }
}
