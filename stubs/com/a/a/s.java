// Stand-in for the vCard library's parse-event receiver (com.a.a.s): told when a stream starts,
// of each vCard read from it, and when it ends.
package com.a.a;

import ezvcard.VCard;

public interface s {
    void a();

    void a(VCard card);

    void b();
}
