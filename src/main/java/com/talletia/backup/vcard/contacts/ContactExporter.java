/*
 * Writes contacts to a vCard file through composer d and reports the outcome as an int state code.
 * Two fields choose the scope: a phone number limits it to the id found by queryRawContactId, and
 * an id list limits it to those ids. When both fields are null, every contact is included.
 * exportToFile counts first with the same precedence, and during composing it checks the
 * BackupComposer for cancellation and notifies it after each entry.
 */
package com.talletia.backup.vcard.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.a.a.d;
import com.a.a.e;
import com.talletia.backup.composer.BackupComposer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public final class ContactExporter
{
    private Context context = null;
    private BackupComposer controller = null;
    private String phoneNumber;
    private List contactIds;

    public ContactExporter(BackupComposer composer)
    {
        context = composer.getContext();
        controller = composer;
        phoneNumber = null;
        contactIds = null;
    }

    /**
     * Cancellation is checked before each entry and returns 8195. A false from b() returns 8194 at
     * once, and the loop ends with 8193 once e() returns true.
     */
    private int composeAll(d composer)
    {
        while (!composer.e()) // keeps looping while vCard entries remain
        {
            if (controller.isCancelled()) // checks if user canceled the export
            {
                return 8195;
            }
            if (!composer.b()) // composes one vCard entry
            {
                return 8194;
            }
            controller.notifyItemDone();
        }
        return 8193;
    }

    private String buildIdFilter()
    {
        // The leading 0 keeps the IN list valid when contactIds is empty; ids 5 and 7 give "_id IN
        // ( 0,5,7)". The ids are appended unquoted.
        StringBuilder builder = new StringBuilder("_id IN ( 0");
        for (String s : (List<String>) contactIds)
        {
            builder.append(',').append(s);
        }

        return builder.append(')').toString();
    }

    /**
     * Returns 1 when at least one phone row has exactly this number and 0 otherwise, including
     * when the query throws; countContacts uses the result as the contact count.
     */
    private int hasPhoneNumber()
    {
        Cursor cursor = null;
        int found = 0;
        String s = Phone.NUMBER + " =?";
        try
        {
            cursor = context.getContentResolver()
                    .query(Phone.CONTENT_URI, null, s, new String[] { phoneNumber }, null);

            if ((cursor != null) && cursor.moveToFirst())
            {
                found = 1;
            }
            else
            {
                found = 0;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

        }
        return found;
    }

    /**
     * Returns the raw contact id of the first phone row that matches, or an empty string when
     * nothing matches or the query fails.
     */
    private String queryRawContactId()
    {
        Cursor cursor = null;
        String columnValue = "";
        String s = Phone.NUMBER + " =?";
        try
        {
            cursor = context.getContentResolver()
                    .query(Phone.CONTENT_URI, null, s, new String[] { phoneNumber }, null);

            if ((cursor != null) && cursor.moveToFirst())
            {
                columnValue = cursor.getString(cursor
                        .getColumnIndex(Phone.RAW_CONTACT_ID));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

        }
        return columnValue;
    }

    /**
     * The precedence matches exportToFile: phoneNumber first, then contactIds, then every row of
     * the Contacts table. A failing query yields 0.
     */
    public final int countContacts()
    {
        int count = 0;
        if (phoneNumber != null)
        {
            count = hasPhoneNumber();
        }
        else if (contactIds != null)
        {
            count = contactIds.size();
        }
        else
        {
            Cursor cursor = null;
            try
            {
                cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null,
                        null, null);
                // found
                if ((cursor != null))
                {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
            catch (Exception ex)
            {
                Log.d("PhoneBookExport", (new StringBuilder()).append("")
                        .append(ex.getMessage()).toString());
                count = 0;
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }

            }
        }
        return count;
    }

    /**
     * export the contacts to the file
     *
     * @param fileName
     * @return the state code
     */
    public final int exportToFile(String fileName)
    {
        // 8197 is kept when countContacts gives 0, and no output file is opened in that case.
        int state = 8197;
        if (countContacts() != 0)
        {
            d composer = null;
            try
            {
                FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                composer = new d(context);

                composer.a(new e(composer,
                        fileOutputStream));
                boolean initResult;
                if (phoneNumber != null)
                {
                    String queryForContactIds = queryRawContactId();
                    initResult = composer.a("_id= " + queryForContactIds);
                }
                else if (contactIds != null)
                {
                    String idFilter = buildIdFilter();
                    initResult = composer.a(idFilter);
                }
                else
                {
                    initResult = composer.a();
                }
                // This return still runs the finally block, so c() is called on the composer even
                // when initialization fails.
                if (!initResult)
                {
                    Log.e("PhoneBookExport", (new StringBuilder())
                            .append("initialization of vCard composer failed: ")
                            .append(composer.f()).toString());
                    return 8194;
                }

                // A zero from d() keeps 8197 and skips the entry loop. Any other value runs
                // composeAll, and its result becomes the state.
                state = composer.d() == 0 ? 8197 : 8193;
                if (8193 == state)
                {
                    state = composeAll(composer);
                }
            }
            catch (FileNotFoundException e)
            {
                Log.e("PhoneBookExport",
                        "could_not_open_file");
                state = 8194;
            }
            catch (Exception ex)
            {
                Log.d("PhoneBookExport", ex.getMessage());
                state = 8194;
            }
            finally
            {
                if (composer != null)
                {
                    // This runs on every path once the composer exists, including exceptions
                    // thrown while composing.
                    composer.c();
                }

            }

        }
        return state;
    }
}
