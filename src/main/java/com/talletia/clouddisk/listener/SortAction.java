package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.service.task.FileSorter;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * Turns the checked sort option into a field and direction and saves them.
 */
public final class SortAction implements ActionListener {
    private CustomAlertDialog dialog;
    private FileSorter listService;

    public SortAction(CustomAlertDialog dialog, FileSorter listService) {
        this.dialog = dialog;
        this.listService = listService;
    }

    @Override
    public final void onClick() {
        String str = "";
        String str2 = "";
        // Items come in pairs per field, ascending then descending; an index outside 0 to 5 saves
        // two empty strings.
        switch (this.dialog.getCheckedItem()) {
            case 0:
                str = "name";
                str2 = "asc";
                break;
            case 1:
                str = "name";
                str2 = "desc";
                break;
            case 2:
                str = "time";
                str2 = "asc";
                break;
            case 3:
                str = "time";
                str2 = "desc";
                break;
            case 4:
                str = "size";
                str2 = "asc";
                break;
            case 5:
                str = "size";
                str2 = "desc";
                break;
        }

        FileSorter controller = this.listService;
        controller.saveSortOrder(str, str2);
        this.dialog.dismiss();
    }
}
