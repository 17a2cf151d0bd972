/*
 * Positive-button handler for the rename dialog. It closes the dialog and builds the new path by
 * replacing the text after the target's last slash with the typed name. It then either shows a
 * duplicate-name toast or starts a RenameTask with a single FromTo from the old path to the new
 * one.
 */
package com.talletia.clouddisk.service.task;

import android.view.View;
import android.widget.Toast;

import com.baidu.download.FromTo;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.task.RenameTask;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.util.ArrayList;
import java.util.List;

final class RenameClickListener implements View.OnClickListener {

    final RenameDialog owner;

    RenameClickListener(RenameDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed first, so a rejected name means the dialog must be reopened.
        owner.dialog.dismiss();
        String newName = owner.nameInput.getText().toString();

        int slashIndex = owner.target.path.lastIndexOf("/");
        // For example, the path /a/b/old.txt with input new.txt gives /a/b/new.txt.
        String newPath = owner.target.path.substring(0, slashIndex) + "/" + newName;

        // The duplicate check passes the target's own isDirectory as the third argument.
        boolean isDuplicate = CloudDiskUtils.containsItem(
                owner.parentPath, newPath, owner.target.isDirectory);

        if (isDuplicate) {
            Toast.makeText(
                    owner.activity,
                    owner.activity.getResources().getString(R.string.repeat_file_name_waring),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            List items = new ArrayList();
            FromTo copyItem = new FromTo();
            copyItem.from = owner.target.path;
            copyItem.to = newPath;
            items.add(copyItem);
            new RenameTask(items, owner.activity).execute(new Void[0]);
        }
    }
}
