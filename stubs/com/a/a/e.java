// Stand-in for the vCard library's output handler (com.a.a.e): writes the composer's vCards to a
// stream as vCard 2.1, through ez-vcard.
package com.a.a;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardWriter;

import java.io.IOException;
import java.io.OutputStream;

public final class e {
    private final VCardWriter writer;

    public e(d composer, OutputStream out) {
        writer = new VCardWriter(out, VCardVersion.V2_1);
        // Also writes what 2.1 lacks (CATEGORIES), as phones do
        writer.setVersionStrict(false);
        writer.setAddProdId(false);
    }

    void a(VCard card) throws IOException {
        writer.write(card);
    }

    void b() {
        try {
            writer.close();
        } catch (IOException ignored) {
        }
    }
}
