// Stand-in for the vCard library's exception for a vCard version it does not read (com.a.a.a.g of the vCard library the backup engine was built with).
package com.a.a.a;

public class g extends b {
    public g(String message) {
        super(message);
    }
}
