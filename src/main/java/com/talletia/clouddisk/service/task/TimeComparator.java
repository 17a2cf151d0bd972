/*
 * Compares file entries by ctime for FileSorter, giving -1, 0 or 1, and negates the result unless
 * the order is exactly "asc".
 */
package com.talletia.clouddisk.service.task;

import com.baidu.download.PcsFileEntry;

import java.util.Comparator;

final class TimeComparator implements Comparator {

    String order;

    public TimeComparator(String order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        PcsFileEntry left = (PcsFileEntry) a;
        PcsFileEntry right = (PcsFileEntry) b;

        int result = 0;
        // Any order value other than "asc" puts the largest ctime first.
        if (left.ctime > right.ctime) {
            result = 1;
        } else if (left.ctime < right.ctime) {
            result = -1;
        }
        // For example, ctimes 5 and 3 give 1 with "asc" and -1 otherwise, so with "asc" the
        // smaller ctime comes first.
        if (!order.equals("asc")) {
            result *= -1;
        }
        return result;
    }
}
