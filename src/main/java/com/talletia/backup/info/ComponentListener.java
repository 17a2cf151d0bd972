/*
 * Stores the name attribute of each component element as the manager's currentType, so the count
 * read inside that element reaches the matching field.
 */
package com.talletia.backup.info;

import android.sax.StartElementListener;

import com.talletia.backup.logging.BackupLog;

import org.xml.sax.Attributes;

final class ComponentListener implements StartElementListener
{
    final BackupManager owner;

    ComponentListener(BackupManager parent)
    {
        owner = parent;
    }

    @Override
    public final void start(Attributes attributes)
    {
        owner.currentType = attributes.getValue("name");
        BackupLog.logDebug((new StringBuilder("type:")).append(owner.currentType).toString());
    }
}
