/*
 * Keeps an in-memory list of contact groups, each a GroupEntry holding the title and id read from
 * the Groups provider, and maps titles to ids. When a title is missing, a group with that title is
 * created. The account for new groups is found once per process: the first constructor inserts a
 * raw contact with no account, reads back the account the provider assigned, then deletes it. That
 * account is kept in static fields shared by every instance. loadGroups fills the list from the
 * provider, and getGroupId both reads and extends it.
 */
package com.talletia.backup.vcard.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.talletia.backup.info.VersionInfo;
import com.talletia.backup.logging.BackupLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ContactGroups
{
    private ContentResolver resolver = null;
    private List groups = null;
    /**
     * Because this flag is static, only the first instance created in the process runs the account
     * probe.
     */
    private static boolean initialized = false;

    private static String accountName = null;
    private static String accountType = null;

    private List cachedGroups = null;

    public ContactGroups(ContentResolver contentResolver)
    {
        resolver = contentResolver;
        groups = new LinkedList();
        cachedGroups = new LinkedList();
        // The flag is set before the probe, so later instances never retry a probe that throws or
        // reads no row.
        if (!initialized) // triggers once
        {
            initialized = true;
            // inserts a temporary raw contact to find the default account
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("account_name", (String) null);
            contentvalues.put("account_type", (String) null);
            Uri uri = resolver.insert(RawContacts.CONTENT_URI,
                    contentvalues);
            long rawContactId = ContentUris.parseId(uri);
            String selection = "_id=" + rawContactId;
            String projection[] =
            { "account_name", "account_type" };
            Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection,
                    selection, null, null);
            if (!cursor.moveToFirst())
            {
                cursor.close();
            }
            else
            {
                accountName = cursor.getString(cursor
                        .getColumnIndex("account_name"));
                accountType = cursor.getString(cursor
                        .getColumnIndex("account_type"));
                cursor.close();

                BackupLog.logInfo(accountName + " " + accountType);
                // The probe row is deleted with the same selection that was used to read it.
                resolver.delete(RawContacts.CONTENT_URI, selection, null);
                VersionInfo.getInstance();
                // On models that VersionInfo reports as supported, a missing account name falls
                // back to a fixed local name and type.
                if (VersionInfo.isSupportedModel()
                        && (ContactGroups.accountName == null))
                {
                    ContactGroups.accountName = "Phone";
                    ContactGroups.accountType = "Local Phone Account";
                }
            }
        }
    }

    private static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * 创建分组。
     *
     * @param name
     *            分组名称
     * @return 成功时返回true，否则返回false。
     */
    private boolean createGroup(String name)
    {
        // Inserts the group under the probed account. On success the entry is added to the list at
        // once, so findIdByName sees it without a reload. Returns false when the insert returns
        // null or throws.
        boolean flag = false;
        try
        {
            String groupId = null;
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("account_name", accountName);
            contentvalues.put("account_type", accountType);
            contentvalues.put("title", name);

            Uri uri = resolver
                    .insert(Groups.CONTENT_URI, contentvalues);
            if (uri != null)
            {
                groupId = (new StringBuilder()).append("")
                        .append(ContentUris.parseId(uri)).toString();

                groups.add(new GroupEntry(this, name, groupId));
                flag = true;
            }
            else
            {
                Log.i("group", "error");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return flag;
    }

    /**
     * 按名称获取分组Id。
     *
     * @param name
     *            分组名称
     * @return 组id，若不存在则返回null。
     */
    private String findIdByName(String name)
    {
        // This is a linear search where the first match wins, so among groups sharing a title the
        // one listed first is used. name must not be null.
        Iterator iterator = groups.iterator();
        while (iterator.hasNext())
        {
            GroupEntry groupEntry = (GroupEntry) iterator.next();
            if (name.equals(groupEntry.getName()))
            {
                return groupEntry.getId();
            }
        }
        return null;
    }

    /**
     * 按Id获取分组名称。
     *
     * @param id
     *            分组Id
     * @return 分组名称，若不存在则返回null。
     */
    public final String findNameById(String id)
    {
        // Ids are compared as strings, and an entry stored with a null id makes getId throw here.
        Iterator iterator = groups.iterator();
        while (iterator.hasNext())
        {
            GroupEntry groupEntry = (GroupEntry) iterator.next();
            if (groupEntry.getId().equals(id))
            {
                return groupEntry.getName();
            }
        }
        return null;
    }

    /**
     * Loads the existing groups into the cache.
     */
    public final void loadGroups()
    {
        if (groups == null)
        {
            return;
        }

        // The list is cleared first, so a failed query leaves it empty or holding only the rows
        // read before the failure.
        groups.clear();

        Cursor cursor = null;

        try
        {
            String[] projection = new String[] { Groups.TITLE,
                    Groups._ID };

            String WHERE = Groups.DELETED + "=0 ";

            // When the probe found an account, groups with no account name or type are excluded.
            // With both values known, the clause reads deleted=0 AND account_name NOT NULL AND
            // account_type NOT NULL.
            if (ContactGroups.accountName != null)
            {
                WHERE += " AND " + Groups.ACCOUNT_NAME + " NOT NULL ";
            }
            if (ContactGroups.accountType != null)
            {
                WHERE += " AND " + Groups.ACCOUNT_TYPE + " NOT NULL ";
            }

            cursor = resolver.query(Groups.CONTENT_URI, projection,
                    WHERE, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                if (!cursor.moveToFirst())
                {
                    return;
                }
                while (!cursor.isAfterLast())
                {
                    String title = cursor.getString(cursor
                            .getColumnIndex(Groups.TITLE));
                    String id = cursor.getString(cursor
                            .getColumnIndex(Groups._ID));

                    groups.add(new GroupEntry(this, title, id));
                    cursor.moveToNext();
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * 获取给定名称对应的分组Id。 若不存在则创建
     *
     * @param name
     *            分组名称
     * @return 组id，若创建失败则返回null。
     */
    public final String getGroupId(String name)
    {
        // Without an earlier loadGroups, the list holds only groups created by this instance, so a
        // group that already exists in the provider under this name would be inserted again.
        // Returns null when creation fails.
        String id = findIdByName(name);
        if (id == null)
        {
            boolean ok = createGroup(name);
            if (ok)
            {
                id = findIdByName(name);
            }
        }
        return id;
    }
}
