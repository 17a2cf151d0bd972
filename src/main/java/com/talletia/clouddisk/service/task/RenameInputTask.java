/*
 * Timer task that RenameDialog schedules after showing its prompt; on the timer's thread it gets
 * the InputMethodManager from the owner's activity and toggles the soft keyboard.
 */
package com.talletia.clouddisk.service.task;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class RenameInputTask extends TimerTask {

    final RenameDialog owner;

    RenameInputTask(RenameDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager)
                owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
