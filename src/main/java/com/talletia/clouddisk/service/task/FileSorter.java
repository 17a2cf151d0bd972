/*
 * Orders file entries by the sort key and direction kept in AppPreferences, and lets the user
 * change them. sortList splits a list into folders and files, sorts each group with the matching
 * comparator, and refills the same list with folders first. showSortDialog maps the stored key and
 * direction to one of six choices in a single-choice dialog that is handed a SortAction built with
 * this sorter. saveSortOrder stores the new pair and passes a copy of the fragment's files back to
 * updateFileList.
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.listener.SortAction;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;
import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles file list sorting (by name, time, size) and the sort dialog.
 */
public final class FileSorter {

    /**
     * Fragment whose files and current path saveSortOrder reads, and whose activity hosts the sort
     * dialog.
     */
    private FileListFragment activity;

    public FileSorter(FileListFragment fragment) {
        this.activity = fragment;
    }

    /**
     * Sorts in place and returns the same list, with the entries where isDirectory is true placed
     * before the others.
     */
    public static List sortList(List items) {
        ArrayList files = new ArrayList();
        ArrayList folders = new ArrayList();
        partitionByFolder(items, files, folders);

        String sortName = AppPreferences.getSortName();
        String sortOrder = AppPreferences.getSortOrder();

        // An unrecognised sort name leaves both groups in their input order, so only the
        // folders-first split applies.
        if (sortName.equals("size")) {
            Collections.sort(folders, new SizeComparator(sortOrder));
            Collections.sort(files, new SizeComparator(sortOrder));
        } else if (sortName.equals("time")) {
            Collections.sort(folders, new TimeComparator(sortOrder));
            Collections.sort(files, new TimeComparator(sortOrder));
        } else if (sortName.equals("name")) {
            Collections.sort(folders, new NameComparator(sortOrder));
            Collections.sort(files, new NameComparator(sortOrder));
        }

        // removeAll on itself empties the list, so the caller's reference ends up holding folders
        // then files. For example, [f1, d1, f2, d2] sorted by name ascending becomes [d1, d2, f1,
        // f2].
        items.removeAll(items);
        items.addAll(folders);
        items.addAll(files);
        return items;
    }

    /**
     * Partition items into folders and files.
     */
    private static void partitionByFolder(List items, List files, List folders) {
        // Both output lists are emptied first, so lists passed in with old contents are reset.
        folders.removeAll(folders);
        files.removeAll(files);
        for (PcsFileEntry item : (List<PcsFileEntry>) items) {
            // Entries keep their input order within each group until the comparators run.
            if (item.isDirectory) {
                folders.add(item);
            } else {
                files.add(item);
            }
        }
    }

    public final void showSortDialog() {
        String sortName = AppPreferences.getSortName();
        String sortOrder = AppPreferences.getSortOrder();

        // Defaults to index 0, name ascending, when the stored pair matches none of the six
        // combinations.
        int selectedIndex = 0;
        if (sortName.equals("name") && sortOrder.equals("asc")) {
            selectedIndex = 0;
        } else if (sortName.equals("name") && sortOrder.equals("desc")) {
            selectedIndex = 1;
        } else if (sortName.equals("time") && sortOrder.equals("asc")) {
            selectedIndex = 2;
        } else if (sortName.equals("time") && sortOrder.equals("desc")) {
            selectedIndex = 3;
        } else if (sortName.equals("size") && sortOrder.equals("asc")) {
            selectedIndex = 4;
        } else if (sortName.equals("size") && sortOrder.equals("desc")) {
            selectedIndex = 5;
        }

        // The labels must stay in the same order as the index mapping above, because selectedIndex
        // points into this array.
        String[] labels = new String[] {
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.name_sort_asc),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.name_sort_des),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.time_sort_asc),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.time_sort_des),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.size_sort_asc),
                ZteCloudDiskApplication.getInstance().getResources().getString(R.string.size_sort_des)
        };

        CustomAlertDialog dialog = new CustomAlertDialog(activity.getActivity(), AlertType.AlertWithSingleChoice);
        // Only the list choices and the negative button remain in the dialog.
        dialog.hidePositiveButton();
        dialog.setSingleChoiceItems(labels, selectedIndex, new SortAction(dialog, this));
        dialog.setTitleText(ZteCloudDiskApplication.getInstance().getString(R.string.sortway));
        dialog.setNegativeText(ZteCloudDiskApplication.getInstance().getString(R.string.cancel));
        dialog.show();
    }

    public final void saveSortOrder(String sortName, String sortOrder) {
        AppPreferences.setNameAndSort(sortName, sortOrder);
        // updateFileList receives a separate list object from the one getFiles returned.
        List copy = new ArrayList();
        for (PcsFileEntry f : (List<PcsFileEntry>) activity.getFiles()) {
            copy.add(f);
        }
        activity.updateFileList(copy, activity.getCurrentPath());
    }
}
