/*
 * Stores the text of each closed Phone_Manufacturer element in the owning VersionInfo's data
 * during a SAX parse and logs it at debug level.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class ManufacturerListener implements EndTextElementListener {
    final VersionInfo owner;

    ManufacturerListener(VersionInfo owner) {
        this.owner = owner;
    }

    @Override
    public final void end(String body) {
        owner.data.manufacturer = body;
        Log.d("VersionInfo", "VersionInfo Phone_Manufacturer: " + body);
    }

}
