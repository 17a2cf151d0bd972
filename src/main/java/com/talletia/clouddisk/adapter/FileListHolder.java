/*
 * Caches one remote-list row's five views for FileListAdapter.getView through the view tag; the
 * constructor's byte argument is ignored.
 */
package com.talletia.clouddisk.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FileListHolder {
	public CheckBox checkBox;

	public ImageView icon;

	public TextView name;

	public TextView size;

	public TextView time;
	
	final FileListAdapter adapter;
	
	private FileListHolder(FileListAdapter adapter){
		this.adapter=adapter;
	}
	
	FileListHolder(FileListAdapter adapter,byte b){
		this(adapter);
	}
}
