/*
 * Base class for copy and move paste actions, working over a clipboard shared by every instance.
 * setClipboard replaces the static clipboard contents. chooseDestination shows a hint and a
 * PastePanel so the user can pick a target folder. prepareItems then turns each clipboard entry
 * into a FromTo pair that points into that folder under the name getUniqueFileName returns. The
 * item list belongs to each instance and grows with every prepareItems call.
 */
package com.talletia.clouddisk.service.task;

import android.widget.Toast;

import com.baidu.download.PcsFileEntry;
import com.baidu.download.FromTo;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;
import com.talletia.clouddisk.view.dialog.PastePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for pasting the clipboard, by copy or by move.
 */
public abstract class PasteOperation {

    /** Shared clipboard across all paste operations. */
    private static List clipboard = new ArrayList();

    /** Source-to-target pairs to paste. */
    protected List items = new ArrayList();

    /** Reference to the host file list fragment. */
    protected FileListFragment host;

    public PasteOperation(FileListFragment fragment) {
        host = fragment;
    }

    public static void setClipboard(List sourceItems) {
        // Clearing and then copying means later changes to sourceItems do not alter the clipboard
        // list.
        clipboard.clear();
        clipboard.addAll(sourceItems);
    }

    public final void chooseDestination(int mode) {
        Toast.makeText(
                ZteCloudDiskApplication.getInstance(),
                ZteCloudDiskApplication.getInstance().getString(R.string.select_destation_file),
                Toast.LENGTH_SHORT
        ).show();
        // The mode is passed to the panel unchanged.
        PastePanel panel = new PastePanel(mode, host);
        panel.bindViews();
        panel.showPastBar();
        host.refreshAdapter();
    }

    protected final void prepareItems(String targetDir) {
        // Appends to items without clearing them first.
        for (PcsFileEntry entry : (List<PcsFileEntry>) clipboard) {
            FromTo item = new FromTo();
            item.from = entry.path;
            String displayName = CloudDiskUtils.getDisplayName(entry.path);
            // The target name is getUniqueFileName's result for that folder, not the display name
            // used directly.
            String uniqueName = CloudDiskUtils.getUniqueFileName(targetDir, displayName);
            item.to = targetDir + "/" + uniqueName;
            items.add(item);
        }
    }
}
