/*
 * Caches one local-file row's five views for LocalFileAdapter.getView through the view tag; the
 * constructor's byte argument is ignored.
 */
package com.talletia.clouddisk.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class LocalFileHolder {
	public CheckBox checkBox;

	public ImageView icon;

	public TextView lastModified;

	public TextView name;

	public TextView size;

	final LocalFileAdapter adapter;
	
	private LocalFileHolder(LocalFileAdapter adapter){
		this.adapter=adapter;
	}
	
	LocalFileHolder(LocalFileAdapter adapter,byte b){
		this(adapter);
	}
}
