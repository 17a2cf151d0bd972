/*
 * Parses each closed MMS_NUMBER element's text as an int into the owner's data; non-numeric text
 * throws NumberFormatException, which makes parseXml return false.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class MmsNumberListener implements EndTextElementListener {
    final VersionInfo owner;

    MmsNumberListener(VersionInfo owner) {
        this.owner = owner;
    }

    @Override
    public final void end(String body) {
        owner.data.mmsNumber = Integer.parseInt(body);
        Log.d("VersionInfo", "VersionInfo MMS_NUMBER: " + body);
    }

}
