/*
 * Parses the text of each count element as an int and passes it to setCount. Non-numeric or padded
 * text throws NumberFormatException, which aborts the whole parse.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class CountListener implements EndTextElementListener
{
    final BackupManager owner;

    CountListener(BackupManager parent)
    {
        owner = parent;
    }

    @Override
    public final void end(String text)
    {
        int count = Integer.parseInt(text);
        owner.setCount(count);
        Log.d("VersionOperator", (new StringBuilder("VersionOperator ")).append(owner.currentType).append(": ").append(text).toString());
    }
}
