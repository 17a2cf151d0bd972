// Stand-in for the vCard library's type configuration (com.a.a.g). It knows one type: vCard
// 2.1, whatever the name.
package com.a.a;

public final class g {
    public static int a(String typeName) {
        return 0;
    }

    /** Called when an import ends; nothing is held that needs releasing. */
    public static void a() {
    }
}
