/*
 * Static helpers for contacts and phone numbers. They compare numbers by their last seven
 * characters, delete and star contacts behind a WRITE_CONTACTS check, format numbers with
 * Android's PhoneNumberUtils and libphonenumber, and look up an offline geocoded place.
 * formatPhoneNumber and getGeocodedLocation both take the region from the upper-cased network
 * country ISO code, so their results depend on the network the device is on.
 */
package com.dalberex.iosdialer.contactlog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import app.permission.PermissionUtils;

public class ContactNumberUtils {

    /**
     * Two numbers count as equal when their last seven characters match, so numbers that differ
     * only in a country or area prefix compare equal. A null argument throws inside
     * getLastSevenDigits.
     */
    public static boolean isSameNumber(String number1, String number2) {
        return getLastSevenDigits(number1).equals(getLastSevenDigits(number2));
    }

    public static void deleteContact(@NonNull Activity activity, long contactId) {
        // Without the permission, the call does nothing and reports nothing.
        if(PermissionUtils.hasAllPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS})) {
            activity.getContentResolver().delete(
                    Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)), null, null);
        }
    }

    public static String formatPhoneNumber(@NonNull Context context, @NonNull String number) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String country = "";
        if (manager != null) {
            // Without a TelephonyManager the country stays empty, and formatNumber then returns an
            // empty string.
            country = manager.getNetworkCountryIso();
        }

        return formatNumber(number, country.toUpperCase());
    }

    public static String formatNumber(String number, String country) {
        if (number == null || number.isEmpty() || country == null || country.isEmpty()) return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Numbers in international form are parsed with no default region. A leading 00 is
        // rewritten to +, so 0049... becomes +49.... A parse failure returns the number as given,
        // still starting with 00.
        if (number.startsWith("00") || number.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(number.startsWith("00") ? "+" + number.substring(2) : number, null);
                return phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException ignored) {}

            return number;
        } else {
            // Android's formatter returns null when it cannot format the number for the country,
            // which leads to the libphonenumber retry below.
            String target = PhoneNumberUtils.formatNumber(number, country);

            if (target != null) {
                return target;
            } else {
                try {
                    // Parsed with no default region. On failure, the unmodified input is returned.
                    Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(number, null);
                    number = phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (NumberParseException ignored) {}

                return number;
            }
        }
    }

    public static boolean isBlocked(Context context, String numbers) {
        return false;
    }


    public static String getLastSevenDigits(String number) {
        number = number.replaceAll("", "");
        // A number longer than seven characters keeps only its last seven, so 15551234567 becomes
        // 1234567. Shorter numbers are returned whole.
        if (number.length() > 7) {
            number = number.substring(number.length() - 7);
        }
        return number;
    }

    public static void setStarred(@NonNull Activity activity, long contactId, boolean starred) {
        if(PermissionUtils.hasAllPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS})) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
            String selection = "" + contactId;
            activity.getContentResolver().update( ContactsContract.Contacts.CONTENT_URI, contentValues, selection, null);
        }
    }

//  Get geocoded Location
    public static String getGeocodedLocation(@NonNull Context context, @Nullable String number) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        String geocodedLocation = "";

        if (number == null) {
            number = "";
        }
        String countryCode = telephonyManager.getNetworkCountryIso();
        // The default region is upper-cased, and a null value becomes empty.
        countryCode = countryCode != null ? countryCode.toUpperCase() : "";
        final String target = PhoneNumberUtils.formatNumber(number, countryCode);

        // A null from the Android formatter skips the geocoder and leaves the result empty.
        if (target != null) {
            try {
                // Unlike formatNumber, this parse uses the network country as the default region,
                // so national numbers without a prefix can be resolved. The description is in the
                // device's default locale, with that country passed as the user's region.
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parseAndKeepRawInput(number, countryCode);

                geocodedLocation = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, Locale.getDefault(), countryCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return geocodedLocation;
    }
}
