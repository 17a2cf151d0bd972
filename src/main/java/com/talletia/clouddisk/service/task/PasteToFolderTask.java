package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.task.BatchPasteTask;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * Copy selected items into a target folder.
 */
public final class PasteToFolderTask extends PasteOperation {

    public PasteToFolderTask(FileListFragment fragment) {
        super(fragment);
    }

    /**
     * Fills items from the shared clipboard, then copies them in the background for the host
     * activity.
     */
    public final void pasteToFolder(String targetFolder) {
        prepareItems(targetFolder);
        new BatchPasteTask(items, host.getActivity()).execute(new Void[0]);
    }
}
