// Stand-in for the vCard library's parser (com.a.a.y), reading with ez-vcard, which takes vCard
// 2.1, 3.0 and 4.0 alike. The stream is read in the charset the detector found, else UTF-8.
package com.a.a;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class y {
    private final aa detector;
    private volatile boolean cancelled;

    public y(aa detector) {
        this.detector = detector;
    }

    /** Reads vCards from in until its end or a cancel; the caller closes the stream. */
    public void a(InputStream in, s receiver) throws IOException, com.a.a.a.b {
        Charset charset = Charset.forName(detector != null && detector.h() != null ? detector.h() : "UTF-8");
        VCardReader reader = new VCardReader(new InputStreamReader(in, charset));
        reader.setDefaultQuotedPrintableCharset(charset);
        receiver.a();
        VCard card;
        while (!cancelled && (card = reader.readNext()) != null) {
            receiver.a(card);
        }
        receiver.b();
    }

    public void a() {
        cancelled = true;
    }
}
