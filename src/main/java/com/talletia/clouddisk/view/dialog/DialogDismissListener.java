/*
 * Dismisses the dialog it was built with; CustomAlertDialog attaches it to its negative button by
 * default.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final CustomAlertDialog dialog;

    DialogDismissListener(final CustomAlertDialog dlg) {
        dialog = dlg;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
