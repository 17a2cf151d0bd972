// Stand-in for the vCard library's charset detector (com.a.a.aa): remembers the first CHARSET
// parameter met, which the parser then reads the stream with.
package com.a.a;

import ezvcard.VCard;
import ezvcard.property.VCardProperty;

public final class aa implements s {
    private String charset;

    public void a() {
    }

    public void a(VCard card) {
        for (VCardProperty property : card) {
            if (charset == null) {
                charset = property.getParameters().getCharset();
            }
        }
    }

    public void b() {
    }

    /** The charset found, or null when no entry named one. */
    public String h() {
        return charset;
    }
}
