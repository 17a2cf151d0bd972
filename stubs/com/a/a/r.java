// Stand-in for the vCard library's entry listener (com.a.a.r): start, one call per built entry,
// end.
package com.a.a;

public interface r {
    void a();

    void a(h entry);

    void b();
}
