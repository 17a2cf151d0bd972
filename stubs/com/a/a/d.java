// Stand-in for the vCard library's contacts composer (com.a.a.d): reads each contact from the
// contacts provider (its raw contacts and their data rows), makes an ez-vcard VCard of it and
// hands it to the output handlers.
package com.a.a;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Categories;
import ezvcard.property.Telephone;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public final class d {
    /** vCard TYPE of each Android phone, email and postal type (indexed by the type number). */
    public static final String[] PHONE_TYPES = {null, "home", "cell", "work", "fax", "fax", "pager"};
    public static final String[] EMAIL_TYPES = {null, "home", "work"};

    private final ContentResolver resolver;
    private final List<e> handlers = new ArrayList<e>();
    private Cursor contacts;
    private String error = "";

    public d(Context context) {
        resolver = context.getContentResolver();
    }

    public void a(e handler) {
        handlers.add(handler);
    }

    public boolean a() {
        return a((String) null);
    }

    /** Selects the contacts to compose (where: a selection on Contacts, or null for all). */
    public boolean a(String where) {
        try {
            contacts = resolver.query(Contacts.CONTENT_URI, new String[] {Contacts._ID}, where, null, Contacts._ID);
        } catch (RuntimeException ex) {
            error = ex.getMessage();
            return false;
        }
        if (contacts == null) {
            error = "no contacts provider";
            return false;
        }
        contacts.moveToFirst();
        return true;
    }

    public int d() {
        return contacts == null ? 0 : contacts.getCount();
    }

    public boolean e() {
        return contacts == null || contacts.isAfterLast();
    }

    /** Composes the current contact, writes it to every handler and moves to the next. */
    public boolean b() {
        try {
            VCard card = new VCard();
            Cursor raws = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                    RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0", new String[] {contacts.getString(0)}, null);
            while (raws.moveToNext()) {
                Cursor rows = resolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?", new String[] {raws.getString(0)}, null);
                while (rows.moveToNext()) {
                    addRow(card, rows);
                }
                rows.close();
            }
            raws.close();
            for (e handler : handlers) {
                handler.a(card);
            }
            contacts.moveToNext();
            return true;
        } catch (Exception ex) {
            error = String.valueOf(ex.getMessage());
            return false;
        }
    }

    public void c() {
        if (contacts != null) {
            contacts.close();
        }
        for (e handler : handlers) {
            handler.b();
        }
    }

    public String f() {
        return error;
    }

    private static String get(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static String typeName(String[] names, String type) {
        int i = type == null ? 0 : Integer.parseInt(type);
        return i > 0 && i < names.length ? names[i] : null;
    }

    private void addRow(VCard card, Cursor c) {
        String mime = get(c, Data.MIMETYPE);
        String value = get(c, Data.DATA1);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
            n.setFamily(get(c, StructuredName.FAMILY_NAME));
            n.setGiven(get(c, StructuredName.GIVEN_NAME));
            addIfSet(n.getAdditionalNames(), get(c, StructuredName.MIDDLE_NAME));
            addIfSet(n.getPrefixes(), get(c, StructuredName.PREFIX));
            addIfSet(n.getSuffixes(), get(c, StructuredName.SUFFIX));
            card.setStructuredName(n);
            card.setFormattedName(value);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
            Address adr = new Address();
            adr.setStreetAddress(get(c, StructuredPostal.STREET));
            adr.setPoBox(get(c, StructuredPostal.POBOX));
            adr.setLocality(get(c, StructuredPostal.CITY));
            adr.setRegion(get(c, StructuredPostal.REGION));
            adr.setPostalCode(get(c, StructuredPostal.POSTCODE));
            adr.setCountry(get(c, StructuredPostal.COUNTRY));
            String type = typeName(EMAIL_TYPES, get(c, StructuredPostal.TYPE));
            if (type != null) {
                adr.getParameters().addType(type);
            }
            card.addAddress(adr);
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
            byte[] photo = c.getBlob(c.getColumnIndex(Photo.PHOTO));
            if (photo != null) {
                card.addPhoto(new ezvcard.property.Photo(photo, ImageType.JPEG));
            }
        } else if (value == null) {
            return;
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            Telephone tel = new Telephone(value);
            String type = typeName(PHONE_TYPES, get(c, Phone.TYPE));
            if (type != null) {
                tel.getParameters().addType(type);
            }
            card.addTelephoneNumber(tel);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
            ezvcard.property.Email email = new ezvcard.property.Email(value);
            String type = typeName(EMAIL_TYPES, get(c, Email.TYPE));
            if (type != null) {
                email.getParameters().addType(type);
            }
            card.addEmail(email);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
            card.setOrganization(value);
            if (get(c, Organization.TITLE) != null) {
                card.addTitle(get(c, Organization.TITLE));
            }
        } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
            card.addNote(value);
        } else if (Event.CONTENT_ITEM_TYPE.equals(mime) && String.valueOf(Event.TYPE_BIRTHDAY).equals(get(c, Event.TYPE))) {
            try {
                card.setBirthday(new Birthday(LocalDate.parse(value)));
            } catch (RuntimeException notIso) {
                // a date without a year has no 2.1 form
            }
        } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
            card.addUrl(value);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
            card.setNickname(value);
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
            Cursor group = resolver.query(Groups.CONTENT_URI, new String[] {Groups.TITLE}, Groups._ID + "=?", new String[] {value}, null);
            if (group != null && group.moveToFirst() && group.getString(0) != null) {
                if (card.getCategories() == null) {
                    card.setCategories(new Categories());
                }
                card.getCategories().getValues().add(group.getString(0));
            }
            if (group != null) {
                group.close();
            }
        }
    }

    private static void addIfSet(List<String> list, String value) {
        if (value != null) {
            list.add(value);
        }
    }
}
