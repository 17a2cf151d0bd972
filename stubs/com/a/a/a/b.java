// Stand-in for the vCard library's checked exception (com.a.a.a.b of the vCard library the backup engine was built with).
package com.a.a.a;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
