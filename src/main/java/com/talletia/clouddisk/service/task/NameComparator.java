package com.talletia.clouddisk.service.task;

import com.baidu.download.FileEntry2;

import java.util.Comparator;

final class NameComparator implements Comparator {

    String order;

    public NameComparator(String order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        FileEntry2 left = (FileEntry2) a;
        FileEntry2 right = (FileEntry2) b;
        // Compares paths without regard to case, and descending order flips the sign.
        String nameA = left.path.toLowerCase();
        String nameB = right.path.toLowerCase();

        int result = 0;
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
