package com.talletia.clouddisk.view.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

import java.io.File;

/**
 * Opens a local file in the app that handles its type, found from the file's extension.
 */
public final class FileOpener {

    public final void open(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is the extension: "README" looks up
        // "readme".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        // Started from the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ZteCloudDiskApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ZteCloudDiskApplication.getInstance(),
                    ZteCloudDiskApplication.getInstance().getString(R.string.unsupport_current_do),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
