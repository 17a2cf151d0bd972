// Stand-in for the vCard library's exception for a nesting or structure error (com.a.a.a.e of the vCard library the backup engine was built with).
package com.a.a.a;

public class e extends f {
    public e(String message) {
        super(message);
    }
}
