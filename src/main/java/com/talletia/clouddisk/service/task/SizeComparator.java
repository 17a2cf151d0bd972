package com.talletia.clouddisk.service.task;

import com.baidu.download.i;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    String order;

    public SizeComparator(String order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        i left = (i) a;
        i right = (i) b;

        int result = 0;
        // Any order value other than "asc" sorts from largest to smallest.
        if (left.e < right.e) {
            result = -1;
        } else if (left.e > right.e) {
            result = 1;
        }
        if (!order.equals("asc")) {
            result *= -1;
        }
        return result;
    }
}
