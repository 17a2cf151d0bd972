/*
 * Compares file entries by their full path, lowercased, for FileSorter. Equal paths give 0, and
 * the sign is reversed for any order other than "asc".
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.PcsFileEntry;

import java.util.Comparator;

final class NameComparator implements Comparator {

    String order;

    public NameComparator(String order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        PcsFileEntry left = (PcsFileEntry) a;
        PcsFileEntry right = (PcsFileEntry) b;
        String nameA = left.path.toLowerCase();
        String nameB = right.path.toLowerCase();

        int result = 0;
        // Reduces compareTo to -1, 0 or 1 before the sign flip. For example, "b" against "a" gives
        // 1 with "asc" and -1 otherwise.
        if (nameA.compareTo(nameB) > 0) {
            result = 1;
        } else if (nameA.compareTo(nameB) < 0) {
            result = -1;
        }
        if (!order.equals("asc")) {
            result *= -1;
        }
        return result;
    }
}
