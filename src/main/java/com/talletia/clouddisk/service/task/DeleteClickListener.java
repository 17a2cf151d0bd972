/*
 * Positive-button handler of the delete confirmation: it closes the owner's dialog, then starts a
 * DeleteTask on the owner's selected items and activity.
 */
package com.talletia.clouddisk.service.task;

import android.view.View;

import com.talletia.clouddisk.task.DeleteTask;

final class DeleteClickListener implements View.OnClickListener {

	DeleteClickListener(DeleteConfirmDialog confirmDialog) {
		owner = confirmDialog;
	}

	final DeleteConfirmDialog owner;

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
		new DeleteTask(owner.selectedItems, owner.activity).execute(new Void[0]);
	}
}
