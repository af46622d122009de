/*
 * Static helpers that act on contacts either by launching system activities through intents or by
 * querying and updating the Contacts provider. All five intent helpers catch any exception from
 * startActivity, logging it or, for addContact, returning false. Ringtone changes and contactExist
 * first call getContactUriNameCustomRingtoneFromId, which reads one contact row by ID and returns
 * null when it is missing. Number lookup wraps PhoneLookupContentResolver, reduces its rows to one
 * per contact ID, and has an asynchronous variant that runs on a new thread and hands the result
 * to the UI thread.
 */
package com.dralevo.contactlog.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;
import com.dralevo.util.PhoneLookupListener;

import java.util.LinkedHashMap;

/**
 * Contains several static methods that perform actions on contacts
 * All methods require a context as the first parameter
 * <p>
 * Note: Requires permission to access contact data. In some cases to perform the actions on a contact
 * it may be that you don't actually require this permission but the activities that get launched do.
 */

public class NbbContactUtils {

    /**
     * Opens the system insert-contact screen with the number prefilled, returning true if the
     * activity started and false if startActivity threw, such as when no app handles the intent.
     */
    public static boolean addContact(Context context, String number)
    {
        // Creates a new Intent to insert a contact
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Sets the MIME type to match the Contacts Provider
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Lets the user pick an existing contact or create one with the number added, and only logs a
     * failure instead of returning a result.
     */
    public static void addToExistingContact(Context context, String number)
    {
        // Creates a new Intent to insert or edit a contact
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // Sets the MIME type to match the Contacts Provider
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            NbbLog.i("addToExistingContact No Activity"); // This exception is when there is no activity to handle the intent
        }
    }

    //删除该联系人的铃声
    public static void deleteCustomRingtoneByContactId(Context context, long contactId)
    {
        // The lookup comes first so that the update runs only when a contact row with this ID
        // exists.
        ContactUriNameRingtone contactRecord = getContactUriNameCustomRingtoneFromId(context, contactId);
        if (contactRecord != null)
        {
            if (contactRecord.contactUri != null)
            {
                ContentValues values = new ContentValues();
                values.putNull("custom_ringtone"); //空值表示将铃声设为系统默认
                // Writes to the single contact row URI built from the ID, so no selection is
                // needed.
                context.getContentResolver().update(contactRecord.contactUri, values, null, null); // 更新联系人的 custom ringtone
            }
        }
    }

    //编辑联系人
    public static void editContact(Context context, long id)
    {
        // The intent starts with the general contacts URI, but setData below replaces it with the
        // URI of this contact.
        Intent intent = new Intent(Intent.ACTION_EDIT, ContactsContract.Contacts.CONTENT_URI);

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        intent.setData(contactUri);

        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            NbbLog.i("editContact No Activity");
        }
    }

    //通过联系人ID，获取联系人信息
    public static ContactUriNameRingtone getContactUriNameCustomRingtoneFromId(Context context, long contactId)
    {
        // Queries the contacts table for the row whose _ID matches, binding the ID as a selection
        // argument, and reads only the first row returned.
        String[] projection = { //需要查询的列
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.CUSTOM_RINGTONE,
        };
        String order = String.format("%s ASC", ContactsContract.Contacts.SORT_KEY_PRIMARY); // 排序规则：按名字升序
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI; // 联系人 URI
        String selection = ContactsContract.Contacts._ID + " = ?";  // 查询条件
        String[] selectionArgs = {String.valueOf(contactId)};

        Cursor cursor = context.getContentResolver().query(contactUri, projection, selection, selectionArgs, order);

        // A null cursor from the provider is treated the same as no matching contact.
        if (cursor == null)
        {
            return null; // 没有指定的联系人
        }

        int contactIDIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int contactNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int contactCustomRingIndex = cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);

        if (cursor.moveToNext())
        {
            ContactUriNameRingtone contactUriName = new ContactUriNameRingtone();
            long id = cursor.getLong(contactIDIndex);
            String displayName = cursor.getString(contactNameIndex);
            String customRingtone = cursor.getString(contactCustomRingIndex);

            contactUriName.id = id;
            contactUriName.displayName = displayName;
            // The ringtone column holds a URI string, or null when the contact uses the default
            // ringtone.
            contactUriName.customRingtoneUri = customRingtone != null ? Uri.parse(customRingtone) : null; // 转换成 Uri 或设为 null
            // Built from the requested contactId, which equals the row's ID because of the
            // selection.
            contactUriName.contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)); // 添加contactId到路径
            // The cursor is closed on both the found and the not-found paths before returning.
            cursor.close();
            return contactUriName;
        }
        else
        {
            cursor.close();
            return null; // 没有找到指定的联系人
        }
    }

    //异步查询电话号码
    public static void lookupContactNumbers(final Context context, final String number, final PhoneLookupListener phoneLookupListener)
    {
        // The blocking lookup runs on a newly started thread for each call. If the listener is
        // null the lookup still runs but its result is dropped.
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final PhoneLookupAccount[] toReturn = lookupContactNumbers(context, number);

                if(phoneLookupListener != null)
                {
                    // The listener gets the result on the UI thread, so it may touch views.
                    NbbUtils.runOnUiThread(() -> notifyListener(phoneLookupListener, toReturn));
                }
            }

            private static void notifyListener(@NonNull final PhoneLookupListener phoneLookupListener, PhoneLookupAccount[] toReturn)
            {
                phoneLookupListener.onReturnPhoneLookupAccount(toReturn);
            }
        };

        final Thread thread = new Thread(runnable);
        thread.start();
    }

    //通过联系人ID 打开联系人界面
    public static void openContact(Context context, long id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Builds the contact's URI by appending the ID as a path segment, giving the same form as
        // ContentUris.withAppendedId in editContact.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
        intent.setData(contactUri);  // 设置联系人的 URI

        try
        {
            context.startActivity(intent); // 使用 startActivity 启动 Intent
        }
        catch (Exception e)
        {
            NbbLog.i("openContact No Activity");
        }
    }

    //短信给联系人
    public static void smsNumber(Context context, String number)
    {
        // Strips formatting characters, so "(555) 123-4567" becomes "5551234567" before it is
        // placed in the smsto URI.
        String formattedNumber = PhoneNumberUtils.normalizeNumber(number);// 格式化电话号码
        String smsUri = "smsto:" + formattedNumber;

        // ACTION_SENDTO with an smsto URI asks a messaging app to open a new message to that
        // number.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri));

        try
        {
            context.startActivity(intent); // 使用 startActivity 启动 Intent
        }
        catch (Exception e)
        {
            NbbLog.i("smsNumber No Activity");
        }
    }

    //更新联系人的自定义铃声
    public static void updateCustomRingtoneByContactId(Context context, long contactId, Uri customRingtoneUri)
    {
        // Does nothing if no contact with this ID exists. A null customRingtoneUri throws
        // NullPointerException at toString.
        ContactUriNameRingtone contactRecord = getContactUriNameCustomRingtoneFromId(context, contactId);

        if (contactRecord != null)
        {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId); // 设置联系人的原始 ID
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, customRingtoneUri.toString()); // 设置自定义铃声的 URI

            context.getContentResolver().update(contactRecord.contactUri, values, null, null);
        }
    }

    //查询电话号码
    public static PhoneLookupAccount[] lookupContactNumbers(Context context, String number)
    {
        // Null or empty input returns an empty array without querying the provider.
        if(number == null || number.length() == 0)
        {
            return new PhoneLookupAccount[0];
        }

        try
        {
            // Keyed by contact ID so each contact appears once. A repeated ID replaces the stored
            // account but keeps its first position, so rows for contacts 5, 7, 5 give two entries
            // in order 5, 7, with the third row's account for 5.
            final LinkedHashMap<Long, PhoneLookupAccount> map = new LinkedHashMap<>();
            PhoneLookupAccount[] numbers = new PhoneLookupContentResolver(context, number).getContent();

            // getContent returns null when READ_CONTACTS is not granted, which also ends in an
            // empty array here.
            if(numbers == null)
            {
                return new PhoneLookupAccount[0];
            }

            for(final PhoneLookupAccount account : numbers)
            {
                if(account != null)
                {
                    map.put(account.getContactId(), account);
                }
            }

            return map.values().toArray(new PhoneLookupAccount[0]);
        }
        catch (IndexOutOfBoundsException e)
        {
            return new PhoneLookupAccount[0];
        }
    }

    //通过ID查询联系人是否存在
    public static boolean contactExist(Context context, long id)
    {
        // True exactly when the ID query returns at least one row.
        ContactUriNameRingtone contactRecord = getContactUriNameCustomRingtoneFromId(context, id);
        return contactRecord != null;
    }

    /**
     * Plain holder filled by getContactUriNameCustomRingtoneFromId, where a null customRingtoneUri
     * means the contact has no custom ringtone.
     */
    public static class ContactUriNameRingtone
    {
        public long id;
        public String displayName;
        @Nullable public Uri customRingtoneUri;
        @Nullable public Uri contactUri; //表示联系人的 URI
    }
}
