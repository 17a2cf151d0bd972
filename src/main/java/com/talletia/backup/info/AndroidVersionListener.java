/*
 * Stores the text of each closed Android_Version element in the owning VersionInfo's data during a
 * SAX parse and logs it at debug level.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class AndroidVersionListener implements EndTextElementListener {
    final VersionInfo owner;

    AndroidVersionListener(VersionInfo owner) {
        this.owner = owner;
    }

    @Override
    public final void end(String body) {
        owner.data.androidVersion = body;
        Log.d("VersionInfo", "VersionInfo Android_Version: " + body);
    }

}
