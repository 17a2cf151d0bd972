/*
 * Receives vCard entries through the r callbacks and writes each one into the contacts provider.
 * The no-argument a calls loadGroups on the ContactGroups that category lookups later query. a(h)
 * inserts one raw contact, then one Data row per name, phone, email, address, organization, note,
 * photo, birthday, URL, nickname and category that has a group id. b does nothing. Every row is a
 * separate resolver insert outside any batch, so an entry that fails partway keeps the rows
 * already written.
 */
package com.talletia.backup.vcard.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.a.a.d;
import com.a.a.h;
import com.a.a.r;

import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.util.Arrays;
import java.util.List;

/**
 * Commits each imported vCard entry to the contacts provider: one raw contact under the account
 * (null: the provider's default) with its data rows, and its categories as group memberships.
 * A full database (SQLiteFullException) is left to the importer.
 */
public final class ContactEntryHandler implements r
{
    private final ContentResolver resolver;
    private final Account account;
    /**
     * Built from the same resolver in the constructor. It turns category titles into group row
     * ids.
     */
    private final ContactGroups groups;

    /**
     * vCardType is accepted but not stored.
     */
    public ContactEntryHandler(ContentResolver resolver, Account account, int vCardType)
    {
        this.resolver = resolver;
        this.account = account;
        groups = new ContactGroups(resolver);
    }

    @Override
    public final void a()
    {
        groups.loadGroups();
    }

    @Override
    public final void a(h entry)
    {
        // When entry.b() is true, the entry is skipped and nothing is inserted.
        if (entry.b())
        {
            return;
        }
        VCard card = entry.getVCard();
        ContentValues values = new ContentValues();
        // A null account leaves both account columns null.
        values.put(RawContacts.ACCOUNT_NAME, account == null ? null : account.name);
        values.put(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type);
        // The raw contact is inserted first, because every later Data row refers to its id.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

        ezvcard.property.StructuredName n = card.getStructuredName();
        String fn = card.getFormattedName() == null ? null : card.getFormattedName().getValue();
        // A name row is written when either a structured or a formatted name exists. Only the
        // first middle name, prefix and suffix are kept.
        if (n != null || fn != null)
        {
            insert(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, fn,
                    StructuredName.FAMILY_NAME, n == null ? null : n.getFamily(),
                    StructuredName.GIVEN_NAME, n == null ? null : n.getGiven(),
                    StructuredName.MIDDLE_NAME, n == null ? null : first(n.getAdditionalNames()),
                    StructuredName.PREFIX, n == null ? null : first(n.getPrefixes()),
                    StructuredName.SUFFIX, n == null ? null : first(n.getSuffixes()));
        }
        for (Telephone tel : card.getTelephoneNumbers())
        {
            // TYPE is the index of the first vCard type found in d.PHONE_TYPES, otherwise
            // TYPE_OTHER.
            insert(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, tel.getText(),
                    Phone.TYPE, typeOf(d.PHONE_TYPES, tel.getParameters().getTypes(), Phone.TYPE_OTHER));
        }
        for (ezvcard.property.Email email : card.getEmails())
        {
            insert(rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email.getValue(),
                    Email.TYPE, typeOf(d.EMAIL_TYPES, email.getParameters().getTypes(), Email.TYPE_OTHER));
        }
        // Each address becomes one row. Absent parts are dropped by insert, not stored as empty
        // text.
        for (Address adr : card.getAddresses())
        {
            insert(rawId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, adr.getStreetAddress(),
                    StructuredPostal.POBOX, adr.getPoBox(), StructuredPostal.CITY, adr.getLocality(),
                    StructuredPostal.REGION, adr.getRegion(), StructuredPostal.POSTCODE, adr.getPostalCode(),
                    StructuredPostal.COUNTRY, adr.getCountry(),
                    StructuredPostal.TYPE, typeOf(d.EMAIL_TYPES, adr.getParameters().getTypes(), StructuredPostal.TYPE_OTHER));
        }
        // One organization row is written if either an organization or a title exists. Only the
        // first organization value and the first title are kept.
        if (card.getOrganization() != null || !card.getTitles().isEmpty())
        {
            insert(rawId, Organization.CONTENT_ITEM_TYPE,
                    Organization.COMPANY, card.getOrganization() == null ? null : first(card.getOrganization().getValues()),
                    Organization.TITLE, card.getTitles().isEmpty() ? null : card.getTitles().get(0).getValue());
        }
        for (ezvcard.property.Note note : card.getNotes())
        {
            insert(rawId, Note.CONTENT_ITEM_TYPE, Note.NOTE, note.getValue());
        }
        for (ezvcard.property.Photo photo : card.getPhotos())
        {
            // Photos without inline data are skipped.
            if (photo.getData() != null)
            {
                insert(rawId, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, photo.getData());
            }
        }
        if (card.getBirthday() != null && card.getBirthday().getDate() != null)
        {
            // The birthday is stored as the toString text of the date object.
            insert(rawId, Event.CONTENT_ITEM_TYPE, Event.START_DATE, card.getBirthday().getDate().toString(),
                    Event.TYPE, Event.TYPE_BIRTHDAY);
        }
        for (Url url : card.getUrls())
        {
            insert(rawId, Website.CONTENT_ITEM_TYPE, Website.URL, url.getValue());
        }
        if (card.getNickname() != null)
        {
            insert(rawId, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, first(card.getNickname().getValues()));
        }
        // Categories with no group id are dropped. A found id is stored as a Long group row id.
        if (card.getCategories() != null)
        {
            for (String title : card.getCategories().getValues())
            {
                String groupId = groups.getGroupId(title);
                if (groupId != null)
                {
                    insert(rawId, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, Long.valueOf(groupId));
                }
            }
        }
    }

    @Override
    public final void b()
    {
    }

    /**
     * Returns null for an empty list.
     */
    private static String first(List<String> list)
    {
        return list.isEmpty() ? null : list.get(0);
    }

    /** The Android type number of the first vCard TYPE found in names, else fallback. */
    private static int typeOf(String[] names, List<String> types, int fallback)
    {
        for (String type : types)
        {
            // Types are lowercased before the lookup, and the position in names is itself the
            // Android type number. A match at position 0 is passed over like no match, so the next
            // type, or the fallback, is used.
            int i = Arrays.asList(names).indexOf(type.toLowerCase());
            if (i > 0)
            {
                return i;
            }
        }
        return fallback;
    }

    /** Inserts one data row; pairs are column, value, column, value ... (null values left out). */
    private void insert(long rawId, String mimeType, Object... pairs)
    {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        // pairs must alternate column name and value. An odd length reads past the end at pairs[i
        // + 1] and throws.
        for (int i = 0; i < pairs.length; i += 2)
        {
            Object value = pairs[i + 1];
            // A byte[] value, as for photos, is stored as a blob. Every other non-null value,
            // numbers included, is stored as its toString text.
            if (value instanceof byte[])
            {
                values.put((String) pairs[i], (byte[]) value);
            }
            else if (value != null)
            {
                values.put((String) pairs[i], value.toString());
            }
        }
        resolver.insert(Data.CONTENT_URI, values);
    }
}
