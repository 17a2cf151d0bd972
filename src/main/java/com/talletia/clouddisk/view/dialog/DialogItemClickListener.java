/*
 * Handles single-choice rows: it records the clicked position in the dialog's checkedItem, then
 * calls the ActionListener, which can read that position through getCheckedItem. The dialog stays
 * open.
 */
package com.talletia.clouddisk.view.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.clouddisk.listener.ActionListener;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final ActionListener callback;
    final CustomAlertDialog dialog;

    DialogItemClickListener(final CustomAlertDialog dlg, final ActionListener cb) {
        dialog = dlg;
        callback = cb;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        dialog.checkedItem = position;
        callback.onClick();
    }
}
