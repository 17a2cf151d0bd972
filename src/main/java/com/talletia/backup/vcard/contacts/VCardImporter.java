/*
 * Imports contacts from a vCard Uri in two passes, reopening the Uri through the ContentResolver
 * for each pass. The first pass runs the q and aa instances together through t, and their results
 * decide whether anything is imported and with which charset. The second pass builds a p source
 * carrying a ContactEntryHandler and a ParseTimingListener and parses it in importWithCharset. The
 * reader and parser fields hold the most recent z and y so that cancel can call a() on them.
 * importVCard maps the outcome to an int status.
 */
package com.talletia.backup.vcard.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;

import com.a.a.a.g;
import com.a.a.aa;
import com.a.a.p;
import com.a.a.q;
import com.a.a.s;
import com.a.a.t;
import com.a.a.y;
import com.a.a.z;
import com.talletia.backup.composer.BackupComposer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public final class VCardImporter
{
    String tag = "ImportVCardActivity";
    private Context context;
    private ContentResolver resolver;
    private z reader;
    private y parser;
    private BackupComposer host = null;
    private boolean cancelled;
    private Account account;
    private int vCardType = 0;
    List pendingEntries;

    public VCardImporter(BackupComposer host)
    {
        this.host = host;
        context = host.getContext();
        resolver = context.getContentResolver();
    }

    /**
     * When the source is a p, c() is called on it before reading. On success the stream is
     * returned still open and belongs to the caller. A version error g is rethrown as com.a.a.a.b.
     */
    private InputStream openAndRead(Uri uri, s sourceType)
            throws com.a.a.a.b, IOException
    {
        if (sourceType instanceof p)
        {
            p compositeSource = (p) sourceType;
            compositeSource.c();
        }
        InputStream inputStream = resolver.openInputStream(uri);
        boolean read = false;
        try
        {
            reader = new z();
            reader.a(inputStream, sourceType);
            read = true;
        }
        catch (g versionException)
        {
            throw new com.a.a.a.b("vCard with unspported version.");
        }
        finally
        {
            // A failed read closes the stream, which the caller then never gets.
            if (!read && inputStream != null)
            {
                inputStream.close();
            }
        }
        return inputStream;
    }

    private boolean parseStream(Uri uri, s sourceType, aa targetHandler,
            InputStream inputStream) throws com.a.a.a.b, IOException
    {
        InputStream inputStream2 = inputStream;
        boolean retValue = false;
        // The y is stored in a field before parsing starts so that cancel can reach it during the
        // call.
        parser = new y(targetHandler);
        try
        {
            parser.a(inputStream2, sourceType);
            retValue = true;
        }
        catch (g versionException)
        {
            // On a version error the stream is closed, and the Uri is reopened and read again by
            // openAndRead with a z. That retry also counts as success, and its stream is the one
            // the finally block closes.
            try
            {
                inputStream2.close();
            }
            catch (IOException e)
            {

            }
            // retries with the other parser version
            inputStream2 = openAndRead(uri, sourceType);
            retValue = true;
        }
        finally
        {
            // closes the input stream if parsing was successful or not
            try
            {
                if (null != inputStream2)
                {
                    inputStream2.close();
                }
            }
            catch (IOException e)
            {
                // when failed to close, returns false
                return false;
            }
        }
        return retValue;
    }

    private boolean parseUri(Uri uri, s sourceType,
            aa targetHandler, boolean throwAllExceptions) throws com.a.a.a.e
    {

        InputStream inputStream = null;
        boolean successful = false;
        try
        {
            inputStream = resolver.openInputStream(uri);
            // parseStream is responsible for closing the inputStream.
            successful = parseStream(uri, sourceType, targetHandler,
                    inputStream);
        }
        catch (SQLiteFullException fullException)
        {
            // SQLiteFullException is rethrown so that importVCard can map a full database to 8196.
            throw fullException;
        }
        catch (IOException e)
        {
            Log.e(tag,
                    "IOException was emitted: " + e.getMessage());
            successful = false;
        }
        catch (com.a.a.a.f e)
        {
            // com.a.a.a.e escapes only when throwAllExceptions is true. Any other f, an
            // IOException or a com.a.a.a.b makes the result false.
            if ((throwAllExceptions)
                    && (e instanceof com.a.a.a.e))
            {
                throw ((com.a.a.a.e) e);
            }
            else
            {
                successful = false;
            }
        }
        catch (com.a.a.a.b e)
        {
            successful = false;
        }

        return successful;
    }

    private boolean importWithCharset(Uri uri, String charset, aa targetHandler)
            throws com.a.a.a.e
    {
        vCardType = com.a.a.g.a("default");
        p compositeSource = null;
        if (charset != null)
        {
            // Both branches build the same p, and a null charset is passed through as it is.
            compositeSource = new p(charset, vCardType, this.account);
        }
        else
        {
            compositeSource = new p(null, vCardType,
                    this.account);
        }
        compositeSource.a(new ContactEntryHandler(resolver, account,
                vCardType));

        // After each parsed entry, the listener notifies host for entries where b() is false. It
        // also sends 8195 through notifyProgress whenever host reports cancellation.
        compositeSource.a(new ParseTimingListener(host));
        boolean result = false;
        try
        {
            result = parseUri(uri, compositeSource, targetHandler, false);
        }
        catch (Exception e)
        {
            throw e;
        }
        return result;
    }

    public final int importVCard(Uri uri)
    {
        // 8194 is the result for a null uri, for a first pass that fails, and for any exception
        // other than SQLiteFullException.
        int resultStatus = 8194;

        if (uri == null)
        {
            return resultStatus;
        }

        try
        {
            // first pass: count the entries and detect the charset
            boolean successful = false;
            q counter = new q();
            aa parser = new aa();
            t composition = new t(Arrays.asList(new s[] { counter, parser }));
            try
            {
                successful = parseUri(uri, composition, null, true);
            }
            catch (com.a.a.a.e commitException)
            {
                // If the combined pass throws com.a.a.a.e, the pass is retried with counter alone
                // as the source and parser as the handler, and exceptions are no longer rethrown.
                successful = parseUri(uri, counter, parser, false);
            }
            if (successful)
            {
                // A count of zero or less returns 8197 without running a second pass.
                if (counter.c() <= 0) // no vCard entry
                {
                    resultStatus = 8197;
                }
                else
                {
                    // second pass: import the entries
                    String charset = parser.h();
                    // A cancel during the first pass, of the composer or of this importer, skips
                    // the import.
                    cancelled = cancelled || host.isCancelled();
                    boolean imported = !cancelled && importWithCharset(uri, charset, parser);
                    // cancelled is read again after the second pass, so a cancel during the import
                    // also gives 8195. The flag is then cleared so the next importVCard call
                    // starts uncancelled.
                    if (cancelled == true)
                    {// user cancels the import process
                        cancelled = false;
                        resultStatus = 8195;
                    }
                    else if (imported)
                    {
                        resultStatus = 8193;
                    }
                    else
                    {
                        resultStatus = 8194;
                    }
                }
            }
        }
        catch (SQLiteFullException fullException)
        {
            Log.d(tag, fullException.getMessage());
            resultStatus = 8196;
        }
        catch (Exception e)
        {
            // resultStatus keeps whatever value it held when the exception was raised.
            Log.d(tag, e.getMessage());
        }

        return resultStatus;
    }

    /**
     * Calls a() on the parser and on the reader when each one exists. The flag is set only then,
     * so a cancel before any parse in this instance changes nothing.
     */
    public final void cancel()
    {
        if (parser != null)
        {

            parser.a();
            cancelled = true;
        }
        if (reader != null)
        {

            reader.a();
            cancelled = true;
        }
    }


}
