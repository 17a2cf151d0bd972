/*
 * Timer task scheduled by CreateFolderDialog.showDialog that, when it fires, gets the
 * InputMethodManager from the owner's activity and toggles the soft keyboard.
 */
package com.talletia.clouddisk.service.task;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class CreateFolderInputTask extends TimerTask {

    final CreateFolderDialog owner;

    CreateFolderInputTask(CreateFolderDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager)
                owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
