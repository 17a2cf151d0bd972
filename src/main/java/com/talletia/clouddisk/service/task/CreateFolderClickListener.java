/*
 * Handles the positive button of the create-folder dialog. It closes the dialog, reads the typed
 * name, and runs three checks in order: an empty name, an existing item at the same path, and the
 * fixed backup directory path. The first check that fails shows a long toast and stops the
 * handler. Only when all three pass and the network is connected does it start a CreateFolderTask
 * for parentPath + "/" + name.
 */
package com.talletia.clouddisk.service.task;

import android.view.View;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.task.CreateFolderTask;
import com.talletia.clouddisk.util.CloudDiskUtils;

final class CreateFolderClickListener implements View.OnClickListener {

    /**
     * Dialog whose activity, input field, parentPath and notifySync this listener reads, and whose
     * newName it writes.
     */
    final CreateFolderDialog owner;

    CreateFolderClickListener(CreateFolderDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before any check runs, so a rejected name still closes it and
        // the user must reopen it to retry.
        owner.dialog.dismiss();
        // The name is stored on the owner so getNewName can return it. The full path is built
        // before the empty check, so an empty name yields parentPath + "/".
        owner.newName = owner.nameInput.getText().toString();
        String fullPath = owner.parentPath + "/" + owner.newName;

        // Validate name not empty
        boolean nameEmpty = false;
        if (owner.newName == null || owner.newName.length() <= 0) {
            Toast.makeText(
                    owner.activity,
                    owner.activity.getResources().getString(R.string.folder_empty),
                    Toast.LENGTH_LONG
            ).show();
            nameEmpty = true;
        }
        if (nameEmpty) return;

        // Validate no duplicate
        boolean isDuplicate = false;
        // Passes true as the third argument, where RenameClickListener passes the target's
        // isDirectory.
        if (CloudDiskUtils.containsItem(owner.parentPath, fullPath, true)) {
            Toast.makeText(
                    owner.activity,
                    owner.activity.getResources().getString(R.string.repeat_file_name_waring),
                    Toast.LENGTH_LONG
            ).show();
            isDuplicate = true;
        }
        if (isDuplicate) return;

        // Validate not backup directory
        boolean shouldBlock = false;
        // Exact string comparison, so only this full path is blocked; the same name under another
        // parent, or in another case, is not.
        if (fullPath.equals("/apps/zte/_b_a_c_k_u_p_")) {
            Toast.makeText(
                    owner.activity,
                    owner.activity.getResources().getString(R.string.is_default_backup_dir),
                    Toast.LENGTH_LONG
            ).show();
            shouldBlock = true;
        }
        if (shouldBlock) return;

        // Check network and create
        if (CloudDiskUtils.isNetworkConnected()) {
            // With no connection nothing happens and no message is shown. notifySync is passed
            // through unchanged from the dialog's constructor.
            new CreateFolderTask(fullPath, owner.activity, owner.notifySync)
                    .execute(new Void[0]);
        }
    }
}
