package com.talletia.backup.vcard.contacts;

import com.a.a.g;
import com.a.a.h;
import com.a.a.r;
import com.talletia.backup.composer.BackupComposer;

/**
 * Reports import progress per parsed entry and tracks how long those callbacks take.
 */
public final class ParseTimingListener implements r
{
    private BackupComposer host = null;
    private long elapsedMillis;

    public ParseTimingListener(BackupComposer host)
    {
        this.host = host;
    }

    /**
     * Invoked when vCard parsing starts.
     */
    @Override
    public final void a()
    {

    }

    /**
     * Invoked each time an entry is parsed.
     *
     * @param entry
     *            the parsed entry.
     */
    @Override
    public final void a(h entry)
    {
        long startMillis = System.currentTimeMillis();
        // Progress is counted only for entries where entry.b() is false.
        if (!entry.b())
        {
            host.notifyItemDone();
        }

        if (host.isCancelled())
        {
            host.notifyProgress(8195);
        }

        // Accumulates only the time spent in this callback, not parse time.
        elapsedMillis += System.currentTimeMillis() - startMillis;
    }

    /**
     * Invoked when vCard parsing ends.
     */
    @Override
    public final void b()
    {
        g.a();
    }

}
