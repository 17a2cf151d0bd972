/*
 * Turns the checked item of a sort dialog into a sort field and direction, saves them through
 * FileSorter and closes the dialog. Items 0 to 5 pair name, time and size, each ascending first
 * and then descending.
 */
package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.service.task.FileSorter;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

public final class SortAction implements ActionListener {
    private CustomAlertDialog dialog;
    private FileSorter listService;

    public SortAction(CustomAlertDialog dialog, FileSorter listService) {
        this.dialog = dialog;
        this.listService = listService;
    }

    @Override
    public final void onClick() {
        String sortName = "";
        String sortOrder = "";
        // For example, item 3 gives "time" and "desc"; any index outside 0 to 5 leaves both
        // strings empty, and they are still saved and the dialog still closed.
        switch (this.dialog.getCheckedItem()) {
            case 0:
                sortName = "name";
                sortOrder = "asc";
                break;
            case 1:
                sortName = "name";
                sortOrder = "desc";
                break;
            case 2:
                sortName = "time";
                sortOrder = "asc";
                break;
            case 3:
                sortName = "time";
                sortOrder = "desc";
                break;
            case 4:
                sortName = "size";
                sortOrder = "asc";
                break;
            case 5:
                sortName = "size";
                sortOrder = "desc";
                break;
        }

        FileSorter controller = this.listService;
        controller.saveSortOrder(sortName, sortOrder);
        this.dialog.dismiss();
    }
}
