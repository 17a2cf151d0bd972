/*
 * Keeps a local file adapter's selection in step with one row's checkbox, then reports the new
 * selection count to the adapter's listener.
 */
package com.talletia.clouddisk.adapter;

import android.view.View;

import java.io.File;

final class CheckClickListener implements View.OnClickListener {

	final LocalFileHolder holder;

	final File file;

	final LocalFileAdapter adapter;

	CheckClickListener(LocalFileAdapter localFileAdapter, LocalFileHolder localFileHolder, File file) {
		adapter = localFileAdapter;
		holder = localFileHolder;
		this.file = file;
	}

	@Override
	public final void onClick(View v) {
		// A CheckBox is toggled before its click listener runs, so isChecked already holds the
		// state the user just chose.
		if (holder.checkBox.isChecked())
			this.adapter.selectedFiles.add(file);
		else
			this.adapter.selectedFiles.remove(file);
		this.adapter.listener.onSelected(this.adapter.selectedFiles.size());
	}
}
