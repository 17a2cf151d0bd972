// Stand-in for the vCard library's parser for the other vCard version (com.a.a.z); the ez-vcard
// reader behind y reads every version, so this is y without a charset detector.
package com.a.a;

public final class z extends y {
    public z() {
        super(null);
    }
}
