/*
 * Holds the state of one create-folder prompt. showDialog builds an edit-text alert prefilled with
 * a default folder name, registers CreateFolderClickListener to validate the input, and schedules
 * CreateFolderInputTask to toggle the soft keyboard half a second later. The package-private
 * fields are shared with those two helpers, so showDialog must run before either of them touches
 * dialog or nameInput.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.widget.EditText;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.util.Timer;

/**
 * Dialog for creating a new folder.
 */
public final class CreateFolderDialog {

    String parentPath;
    Activity activity;
    CustomAlertDialog dialog;
    EditText nameInput;
    boolean notifySync;
    String newName;

    public CreateFolderDialog(String parentPath, Activity activity, boolean notifySync) {
        this.parentPath = parentPath;
        this.activity = activity;
        this.notifySync = notifySync;
    }

    public final void showDialog() {
        String title = activity.getResources().getString(R.string.create_title);

        // Each call builds a new dialog and overwrites the field, so the listener dismisses the
        // most recently shown one.
        dialog = new CustomAlertDialog(activity, AlertType.AlertWithEditText);
        dialog.setPositiveListener(new CreateFolderClickListener(this));
        dialog.setTitleText(title).setEditTextContent(activity.getResources().getString(R.string.new_dir));
        nameInput = dialog.getEditText();
        dialog.show();

        // A new Timer is made on every call; its task runs on the timer's own thread after 500 ms.
        new Timer().schedule(new CreateFolderInputTask(this), 500L);
    }

    /**
     * Null until the positive button has been clicked; it is set even when that name is then
     * rejected.
     */
    public final String getNewName() {
        return newName;
    }
}
