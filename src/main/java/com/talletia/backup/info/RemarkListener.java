/*
 * Stores the text of the reMark element as the manager's remark, replacing the empty string left
 * by resetCounts.
 */
package com.talletia.backup.info;

import android.sax.EndTextElementListener;
import android.util.Log;

final class RemarkListener implements EndTextElementListener
{
    final BackupManager owner;

    RemarkListener(BackupManager parent)
    {
        owner = parent;
    }

    @Override
    public final void end(String text)
    {
        owner.counts.remark = text;
        Log.d("VersionOperator", (new StringBuilder("VersionOperator  contacts: ")).append(text).toString());
    }
}
