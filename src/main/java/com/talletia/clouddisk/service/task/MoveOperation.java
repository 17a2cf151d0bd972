package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.task.MoveTask;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

/**
 * Moves the clipboard items into a target folder.
 */
public final class MoveOperation extends PasteOperation {

    public MoveOperation(FileListFragment fragment) {
        super(fragment);
    }

    /**
     * Fills items from the shared clipboard, then moves them in the background for the host
     * activity.
     */
    public final void moveTo(String targetFolder) {
        prepareItems(targetFolder);
        // The host fragment must be attached, as its activity holds the progress dialog and error
        // texts.
        new MoveTask(items, host.getActivity()).execute(new Void[0]);
    }
}
