// Stand-in for the vCard library's contact entry (com.a.a.h), holding one parsed vCard.
package com.a.a;

import ezvcard.VCard;
import ezvcard.property.ProductId;
import ezvcard.property.VCardProperty;

public final class h {
    private final VCard card;

    h(VCard card) {
        this.card = card;
    }

    public VCard getVCard() {
        return card;
    }

    /** True when the entry holds nothing but a product id, so it is not imported. */
    public boolean b() {
        for (VCardProperty property : card) {
            if (!(property instanceof ProductId)) {
                return false;
            }
        }
        return true;
    }
}
