package com.evtalio.ziru.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

public class ContactsHelper {

    /**
     * Projection for the SIM query; getSimContact reads the number by position 1, so NUMBER must
     * stay second.
     */
    private static final String[] CONTACT_COLUMNS = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone._ID };

    /**
     *
     * 方法用途: 用来获取通讯录联系人<BR>
     *
     * @return String[]
     */
    public static String[] getContactFromIntent(Context context, Intent data) {

        // Stays null when the Intent or its URI is null, when the query yields no row, or when an
        // exception is thrown before the first assignment; an exception after getPhoneContact
        // returns keeps its partial array.
        String[] result = null;
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor cursor = null;
                try {
                    ContentResolver cr = context.getContentResolver();
                    cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result = getPhoneContact(context, cursor);
                        // Index 1 holds the number; index 0 may be null when the contact has no
                        // display name.
                        if (TextUtils.isEmpty(result[1])) {
                            result = getSimContact(context, cursor);
                        }
                    } else {
                        result = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 方法用途: 通过cursor获取sim卡里面的联系人<BR>
     *
     * @return String[]
     */
    public static String[] getSimContact(Context context, Cursor cursor) {
        String idContact;
        String num = "";
        String contactName = "";
        int hasNumber = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
        String[] phones = new String[2];
        contactName = cursor.getString(cursor
                .getColumnIndex(Contacts.DISPLAY_NAME));

        if (!TextUtils.isEmpty(contactName)) {
            phones[0] = contactName;
        }
        if(hasNumber > 0){
            // The picked row's sourceid is matched against the _ID of the SIM records.
            idContact = cursor.getString(cursor.getColumnIndex("sourceid"));
            // Reassigning the parameter leaves the caller's own cursor untouched, so the caller
            // still closes the cursor of the original row.
            cursor = context.getContentResolver().query(Uri.parse("content://icc/adn"),CONTACT_COLUMNS,
                    Phone._ID + " = " + idContact,null,null);
            if(cursor != null && cursor.moveToFirst()){
                // Every matching row is visited and the last non-empty number wins; spaces are
                // removed but dashes are kept here, unlike in getPhoneContact.
                while(!cursor.isAfterLast()){
                    num = cursor.getString(1);
                    if (!TextUtils.isEmpty(num)) {
                        phones[1] = num.replace(" ", "");
                    }
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return phones;
    }

    /**
     * 方法用途: 通过cursor获取手机里面的联系人<BR>
     *
     * @param context 当前上下文
     * @return String[]
     */
    public static String[] getPhoneContact(Context context, Cursor cursor) {
        String idContact;
        String num = "";
        String contactName = "";
        int hasNumber = cursor.getInt(cursor
                .getColumnIndex(Phone.HAS_PHONE_NUMBER));
        String[] phones = new String[2];
        contactName = cursor.getString(cursor
                .getColumnIndex(Phone.DISPLAY_NAME));

        if (!TextUtils.isEmpty(contactName)) {
            phones[0] = contactName;
        }
        // The picked row is one number of the contact: that number is the answer.
        int pickedColumn = cursor.getColumnIndex(Phone.NUMBER);
        // getColumnIndex gives -1 when the row has no NUMBER column, as for a contact-level URI;
        // the lookup by CONTACT_ID below then supplies the number.
        String picked = pickedColumn < 0 ? null : cursor.getString(pickedColumn);
        if (!TextUtils.isEmpty(picked)) {
            // Spaces and dashes are stripped, e.g. "+1 555-0100" becomes "+15550100".
            phones[1] = picked.replace(" ", "").replace("-", "");
        } else if (hasNumber > 0) {
            idContact = cursor.getString(cursor
                    .getColumnIndex(Phone.CONTACT_ID));
            // Fetches every phone row of the contact; the loop below lets the last non-empty
            // number overwrite earlier ones, so with two numbers the second row's number is
            // returned.
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + " = " + idContact, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    num = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    if (!TextUtils.isEmpty(num)) {
                        phones[1] = num.replace(" ", "").replace("-", "");
                    }
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return phones;
    }


}
