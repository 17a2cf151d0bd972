/*
 * Binds remote entries to list rows, taking directory child counts from the application's cached
 * listings. Check states live in a SparseBooleanArray keyed by row position and are applied only
 * inside getView, so callers change them with setChecked or clearChecked and then have the list
 * redraw. Image thumbnails come from ImageLoader; when one is not ready, the adapter passes itself
 * as the load listener and redraws every row once onImageLoaded is called.
 */
package com.talletia.clouddisk.adapter;

import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.download.PcsFileEntry;
import com.baidu.download.MediaType;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.ImageLoadListener;
import com.talletia.clouddisk.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds remote entries (PcsFileEntry), with optional checkboxes and thumbnails loaded asynchronously.
 */
public final class FileListAdapter extends BaseAdapter implements
		ImageLoadListener {

	/**
	 * Shows or hides every row's checkbox; a change through setEditable takes effect on the next
	 * getView calls.
	 */
	private boolean showCheckBoxes;

	/**
	 * Replaced by the caller's list in the constructor, not copied; each element is cast to
	 * PcsFileEntry in getView.
	 */
	private List items = new ArrayList();

	/**
	 * Keyed by row position, not by entry, so a stored state stays with its row number if the list
	 * is reordered or shrinks.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();

	public FileListAdapter(List list) {
		items = list;
	}

	public final void clearChecked() {
		checkedStates.clear();
	}

	public final void setChecked(int position, boolean checked) {
		checkedStates.put(position, checked);
	}

	public final void setEditable(boolean editable) {
		showCheckBoxes = editable;
	}

	@Override
	public final void onImageLoaded() {
		// Redraws all rows so getView asks ImageLoader.loadBitmap again for each image entry.
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		FileListHolder holder = null;
		if (convertView == null) {
			holder = new FileListHolder(this, (byte) 0);
			convertView = ((LayoutInflater) ZteCloudDiskApplication.getInstance()
					.getSystemService("layout_inflater")).inflate(
					R.layout.file_list_item, parent, false);
			holder.name = ((TextView) convertView.findViewById(R.id.list_item_text));
			holder.time = ((TextView) convertView.findViewById(R.id.list_item_time));
			holder.size = ((TextView) convertView.findViewById(R.id.list_item_size));
			holder.icon = ((ImageView) convertView.findViewById(R.id.list_item_image));
			holder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.reomote_select_file_item));
			convertView.setTag(holder);
		} else {
			holder = (FileListHolder) convertView.getTag();
		}
		PcsFileEntry entry = (PcsFileEntry) items.get(position);
		holder.name.setText(CloudDiskUtils.getDisplayName(entry.path));
		// ctime is multiplied by 1000, treating it as seconds; for example 1500 becomes 1500000
		// ms.
		holder.time.setText(CloudDiskUtils.formatDate(entry.ctime * 1000L));
		// A directory's count comes only from the listing the application has cached for its path;
		// no listing is fetched here.
		if (entry.isDirectory) {
			List cachedList = ZteCloudDiskApplication.getInstance()
					.getCachedList(entry.path);
			// An uncached or empty listing both show "0" children.
			if ((cachedList == null) || (cachedList.size() <= 0)) {
				holder.size.setText(String.format(
						ZteCloudDiskApplication.getInstance().getString(
								R.string.sub_files_number), new Object[] { "0" }));
			} else {
				holder.size.setText(String.format(ZteCloudDiskApplication
						.getInstance().getString(R.string.sub_files_number),
						new Object[] { String.valueOf(cachedList.size()) }));
			}
		} else {
			holder.size.setText(CloudDiskUtils.formatSize(entry.size));
		}
		if (entry.isDirectory) {
			holder.icon.setImageResource(R.drawable.ic_folder);
		} else {
			// The type icon is set first so a recycled row drops the previous entry's picture
			// while this one's thumbnail is looked up.
			holder.icon.setImageResource(CloudDiskUtils.getFileIcon(entry.path));
			if (CloudDiskUtils.getMediaType(entry.path) == MediaType.Media_Image) {
				Bitmap bitmap = ImageLoader.loadBitmap(entry.path);
				if (bitmap != null) {
					holder.icon.setImageBitmap(bitmap);
				} else {
					// Passes the icon view's id, the view, the remote path and this adapter as the
					// listener that onImageLoaded is called on.
					ImageLoader.display(holder.icon.getId(), holder.icon, entry.path, this);
				}
			}
		}

		CheckBox localCheckBox = holder.checkBox;
		// SparseBooleanArray.get returns false for a position never set, so rows without a stored
		// state show unchecked.
		Boolean checked = this.checkedStates.get(position);
		localCheckBox.setChecked((checked != null) && (checked.booleanValue()));
		// The checked state is set even when the checkbox is hidden, so it is already right when
		// edit mode shows it.
		if (this.showCheckBoxes) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}
}
