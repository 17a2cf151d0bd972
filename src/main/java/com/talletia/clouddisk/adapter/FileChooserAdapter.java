/*
 * Binds a list of java.io.File objects to the rows of a file chooser, showing each entry's icon,
 * name, size or child count, and last-modified date. getView reuses a row's FileChooserHolder
 * through the view tag, so inflation and the findViewById lookups happen once per row view. Image
 * files show a bitmap from BitmapCache when one is cached; otherwise a load request is sent and a
 * type icon stands in until the list is drawn again. Directory child counts go through
 * ChooserFileFilter, so hidden children are left out.
 */
package com.talletia.clouddisk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.download.MediaType;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.BitmapCache;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;
import java.util.List;

public final class FileChooserAdapter extends BaseAdapter {
    private Context context;

    /**
     * The caller's list is held, not copied, so later changes to it show after the next redraw;
     * every element must be a File or the cast in getView fails.
     */
    private List items;

    public FileChooserAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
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
        FileChooserHolder localHolder;
        if (convertView == null) {
            localHolder = new FileChooserHolder(this, (byte) 0);
            // "layout_inflater" is the service name behind Context.LAYOUT_INFLATER_SERVICE;
            // inflating with attachToRoot false leaves attaching the row to the ListView.
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.choose_file_item,
                    parent, false);
            localHolder.icon = ((ImageView) convertView.findViewById(R.id.file_item_image));
            localHolder.name = ((TextView) convertView.findViewById(R.id.item_file_name));
            localHolder.lastModified = ((TextView) convertView.findViewById(R.id.file_last_modify));
            localHolder.size = ((TextView) convertView.findViewById(R.id.file_size));
            convertView.setTag(localHolder);
        } else {
            localHolder = (FileChooserHolder) convertView.getTag();
        }
        File localFile = (File) this.items.get(position);
        // isFile is false both for directories and for paths that no longer exist, so a missing
        // entry also gets the folder icon.
        if (!localFile.isFile()) {
            localHolder.icon.setImageResource(R.drawable.ic_folder);
        } else {
            ImageView localImageView = localHolder.icon;
            // The cache is looked up for every file, but the result is used only when the path's
            // media type is Media_Image.
            Bitmap localBitmap = BitmapCache.getCachedBitmap(localFile.getPath());
            if (CloudDiskUtils.getMediaType(localFile.getPath()) == MediaType.Media_Image)
                if (localBitmap != null) {
                    localImageView.setImageBitmap(localBitmap);
                } else {
                    // After the request is sent, a type icon stands in: the media-type icon, or
                    // the generic file icon when the name's type is Media_Unknown.
                    BitmapCache.sendLoadRequest(localFile.getPath());
                    String fileName = localFile.getName();
                    if (CloudDiskUtils.getMediaType(fileName) != MediaType.Media_Unknown)
                        localImageView.setImageResource(CloudDiskUtils.getMediaTypeIcon(CloudDiskUtils.getMediaType(fileName)));
                    else
                        localImageView.setImageResource(CloudDiskUtils.getFileIcon(fileName));
                }
            else
                localImageView.setImageResource(CloudDiskUtils.getFileIcon(localFile.getName()));
        }
        localHolder.name.setText(localFile.getName());
        if (localFile.isDirectory()) {
            File[] children = localFile.listFiles(new ChooserFileFilter(this));
            // listFiles returns null when the path cannot be listed as a directory; null and an
            // empty array both show "0" children.
            if ((children == null) || (children.length == 0))
                localHolder.size.setText(String.format(ZteCloudDiskApplication.getInstance().getString(R.string.sub_files_number),
                        new Object[] { "0" }));
            else
                localHolder.size.setText(String.format(ZteCloudDiskApplication.getInstance().getString(R.string.sub_files_number),
                        new Object[] { Integer.valueOf(children.length) }));
        } else
            localHolder.size.setText(CloudDiskUtils.formatSize(localFile.length()));
        // Set for every row, file or directory, so a recycled view never keeps another entry's
        // date.
        localHolder.lastModified.setText(CloudDiskUtils.formatDate(localFile.lastModified()));
        return convertView;
    }
}
