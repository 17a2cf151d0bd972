/*
 * Stores the text of each closed Phone_Version element in the owning VersionInfo's data during a
 * SAX parse and logs it at debug level.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class PhoneVersionListener implements EndTextElementListener {
    final VersionInfo owner;

    PhoneVersionListener(VersionInfo owner) {
        this.owner = owner;
    }

    @Override
    public final void end(String body) {
        owner.data.phoneVersion = body;
        Log.d("VersionInfo", "VersionInfo Phone_Version: " + body);
    }

}
