// Stand-in for the vCard library's entry builder (com.a.a.p): makes an entry of each vCard read
// and hands it to the registered listeners. Charset, type and account are used by the parser and
// the listeners, not here.
package com.a.a;

import android.accounts.Account;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public final class p implements s {
    private final List<r> listeners = new ArrayList<r>();

    public p(String charset, int vCardType, Account account) {
    }

    public void a(r listener) {
        listeners.add(listener);
    }

    /** Entries keep no state between vCards, so a re-read needs no reset. */
    public void c() {
    }

    public void a() {
        for (r listener : listeners) {
            listener.a();
        }
    }

    public void a(VCard card) {
        h entry = new h(card);
        for (r listener : listeners) {
            listener.a(entry);
        }
    }

    public void b() {
        for (r listener : listeners) {
            listener.b();
        }
    }
}
