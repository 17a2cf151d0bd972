package com.talletia.clouddisk.service.task;

import com.baidu.download.i;

import java.util.Comparator;

final class TimeComparator implements Comparator {

    String order;

    public TimeComparator(String order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        i left = (i) a;
        i right = (i) b;

        int result = 0;
        // Any order value other than "asc" puts the largest c first.
        if (left.c > right.c) {
            result = 1;
        } else if (left.c < right.c) {
            result = -1;
        }
        if (!order.equals("asc")) {
            result *= -1;
        }
        return result;
    }
}
