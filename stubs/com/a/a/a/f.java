// Stand-in for the vCard library's exception for a malformed entry (com.a.a.a.f of the vCard library the backup engine was built with).
package com.a.a.a;

public class f extends b {
    public f(String message) {
        super(message);
    }
}
