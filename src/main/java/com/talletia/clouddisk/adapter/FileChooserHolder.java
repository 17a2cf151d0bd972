/*
 * Caches one chooser row's four views for FileChooserAdapter.getView through the view tag; the
 * constructor's byte argument is ignored.
 */
package com.talletia.clouddisk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FileChooserHolder {

	public ImageView icon;

	public TextView lastModified;

	public TextView name;

	public TextView size;

	final FileChooserAdapter adapter;

	private FileChooserHolder(FileChooserAdapter adapter) {
		this.adapter = adapter;
	}

	FileChooserHolder(FileChooserAdapter fileChooserAdapter, byte byte0) {
		this(fileChooserAdapter);
	}

}
