// Stand-in for the vCard library's entry counter (com.a.a.q).
package com.a.a;

import ezvcard.VCard;

public final class q implements s {
    private int count;

    public void a() {
    }

    public void a(VCard card) {
        count++;
    }

    public void b() {
    }

    /** The number of vCards read. */
    public int c() {
        return count;
    }
}
