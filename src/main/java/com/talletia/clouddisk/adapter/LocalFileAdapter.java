/*
 * Binds local files to selectable rows and keeps the selection in selectedFiles, a list it shares
 * with the CheckClickListener attached to each row's checkbox. Each click updates that list and
 * reports its size through the SelectionCallback, while getView reads the list back so recycled
 * rows show the right check state. Image thumbnails come from BitmapCache, which the constructor
 * hands a RefreshHandler; any message with what 1 on that handler redraws the list. Directories
 * get no checkbox and show a count of non-hidden children instead of a size.
 */
package com.talletia.clouddisk.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.download.MediaType;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.listener.SelectionCallback;
import com.talletia.clouddisk.util.BitmapCache;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalFileAdapter extends BaseAdapter {
    /**
     * Replaced by the caller's list in the constructor, not copied; elements must be File objects
     * for the cast in getView.
     */
    private List items = new ArrayList();

    /**
     * Package-private so CheckClickListener can add and remove files; contains and remove use
     * File.equals, which compares paths.
     */
    List selectedFiles = new ArrayList();

    /**
     * Handler's no-argument constructor binds to the building thread's Looper, so the adapter must
     * be created on a thread that has one, such as the main thread.
     */
    private Handler handler = new RefreshHandler(this);

    /**
     * Told the selection size after every checkbox click, through CheckClickListener.
     */
    SelectionCallback listener;

    public LocalFileAdapter(List items, SelectionCallback listener) {
        this.items = items;
        this.listener = listener;
        // The handler is passed on each construction, before any row is bound, so cache requests
        // made in getView have it available.
        BitmapCache.init(this.handler);
    }

    /**
     * Returns the live list, not a copy: callers see later clicks, and any change they make alters
     * the selection the rows display.
     */
    public final List getSelectedFiles() {
        return this.selectedFiles;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LocalFileHolder localHolder;
        if (convertView == null) {
            localHolder = new LocalFileHolder(this, (byte) 0);
            convertView = ((LayoutInflater) ZteCloudDiskApplication.getInstance().getSystemService("layout_inflater")).inflate(
                    R.layout.choose_local_file_item, parent, false);
            localHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.select_file_checkbox));
            localHolder.icon = ((ImageView) convertView.findViewById(R.id.file_item_image));
            localHolder.name = ((TextView) convertView.findViewById(R.id.item_file_name));
            localHolder.size = ((TextView) convertView.findViewById(R.id.file_size));
            localHolder.lastModified = ((TextView) convertView.findViewById(R.id.file_last_modify));
            convertView.setTag(localHolder);
        } else {
            localHolder = (LocalFileHolder) convertView.getTag();
        }
        File localFile = (File) this.items.get(position);
        // Only files can be selected; a directory row hides its checkbox.
        if (localFile.isDirectory()) {
            localHolder.checkBox.setVisibility(View.GONE);
        } else {
            localHolder.checkBox.setVisibility(View.VISIBLE);
            // Recomputed on every bind because a recycled row view may still show another file's
            // check state.
            localHolder.checkBox.setChecked(this.selectedFiles.contains(localFile));
        }
        if (localFile.isDirectory()) {
            localHolder.icon.setImageResource(R.drawable.ic_folder);
        } else {
            ImageView localImageView = localHolder.icon;
            // The cache is looked up for every file, though the result is used only for images.
            Bitmap localBitmap = BitmapCache.getCachedBitmap(localFile.getPath());
            if (CloudDiskUtils.getMediaType(localFile.getPath()) == MediaType.Media_Image) {
                if (localBitmap != null) {
                    localImageView.setImageBitmap(localBitmap);
                } else {
                    // Until the bitmap is cached, a type icon stands in: the media-type icon, or
                    // the generic file icon when the name's type is Media_Unknown.
                    BitmapCache.sendLoadRequest(localFile.getPath());
                    String fileName = localFile.getName();
                    if (CloudDiskUtils.getMediaType(fileName) != MediaType.Media_Unknown) {
                        localImageView.setImageResource(CloudDiskUtils.getMediaTypeIcon(CloudDiskUtils.getMediaType(fileName)));
                    } else {
                        localImageView.setImageResource(CloudDiskUtils.getFileIcon(fileName));
                    }
                }
            } else {
                localImageView.setImageResource(CloudDiskUtils.getFileIcon(localFile.getName()));
            }
        }
        localHolder.name.setText(localFile.getName());
        if (localFile.isDirectory()) {
            // listFiles returns null when the path cannot be listed; null and an empty array both
            // show "0" children.
            File[] children = localFile.listFiles(new NonHiddenFileFilter(this));
            if ((children != null) && (children.length != 0)) {
                localHolder.size.setText(String.format(ZteCloudDiskApplication.getInstance()
                        .getString(R.string.sub_files_number), new Object[] { Integer.valueOf(children.length) }));
            } else {
                localHolder.size.setText(String.format(ZteCloudDiskApplication.getInstance().getString(R.string.sub_files_number), new Object[] { "0" }));
            }
        } else {
            localHolder.size.setText(CloudDiskUtils.formatSize(localFile.length()));
        }
        // Entries directly under the mount root show no modification date.
        if (CloudDiskUtils.getParentPath(localFile.getPath()).equals(StoragePaths.getMountRoot())) {
            localHolder.lastModified.setVisibility(View.GONE);
        } else {
            localHolder.lastModified.setVisibility(View.VISIBLE);
            localHolder.lastModified.setText(CloudDiskUtils.formatDate(localFile.lastModified()));
        }
        // A new listener on every bind ties the recycled checkbox to this row's file and holder;
        // directory rows get one too, though their checkbox is hidden.
        localHolder.checkBox.setOnClickListener(new CheckClickListener(this, localHolder, localFile));
        return convertView;
    }
}
