/*
 * Compares file entries by their size field for FileSorter, giving -1, 0 or 1, and flips the sign
 * for any order other than "asc".
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.PcsFileEntry;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    String order;

    public SizeComparator(String order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        PcsFileEntry left = (PcsFileEntry) a;
        PcsFileEntry right = (PcsFileEntry) b;

        int result = 0;
        // For example, sizes 10 and 20 give -1 in ascending order and 1 otherwise.
        if (left.size < right.size) {
            result = -1;
        } else if (left.size > right.size) {
            result = 1;
        }
        if (!order.equals("asc")) {
            result *= -1;
        }
        return result;
    }
}
