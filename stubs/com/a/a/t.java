// Stand-in for the vCard library's receiver fan-out (com.a.a.t): hands each parse event to every
// receiver in the list.
package com.a.a;

import ezvcard.VCard;

import java.util.List;

public final class t implements s {
    private final List<s> receivers;

    public t(List<s> receivers) {
        this.receivers = receivers;
    }

    public void a() {
        for (s each : receivers) {
            each.a();
        }
    }

    public void a(VCard card) {
        for (s each : receivers) {
            each.a(card);
        }
    }

    public void b() {
        for (s each : receivers) {
            each.b();
        }
    }
}
