/*
 * Stores the text of each closed Hardware_Version element in the owning VersionInfo's data during
 * a SAX parse and logs it at debug level.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class HardwareVersionListener implements EndTextElementListener {
    final VersionInfo owner;

    HardwareVersionListener(VersionInfo owner) {
        this.owner = owner;
    }

    @Override
    public final void end(String body) {
        owner.data.hardwareVersion = body;
        Log.d("VersionInfo", "VersionInfo Hardware_Version: " + body);
    }

}
