/*
 * Saves whether transfers use Wi-Fi only from the checked item of a dialog, shows the matching
 * label and closes the dialog. Item 0 sets Wi-Fi only; any other index clears it.
 */
package com.talletia.clouddisk.listener;

import android.widget.TextView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

public final class WifiSettingAction implements ActionListener {
    private CustomAlertDialog dialog;
    private TextView statusText;

    public WifiSettingAction(CustomAlertDialog dialog, TextView statusText) {
        this.dialog = dialog;
        this.statusText = statusText;
    }

    @Override
    public final void onClick() {
        boolean wifiOnly;
        if (this.dialog.getCheckedItem() == 0) {
            wifiOnly = true;
        } else {
            wifiOnly = false;
        }

        AppPreferences.setNetByWifiOnly(wifiOnly);
        // The label is built from the same boolean that was just saved, so it always matches the
        // stored setting.
        this.statusText.setText(wifiOnly ? ZteCloudDiskApplication.getInstance().getResources().getString(R.string.only_wifi) : ZteCloudDiskApplication.getInstance().getResources().getString(R.string.wifi_and_data));
        this.dialog.dismiss();
    }
}
