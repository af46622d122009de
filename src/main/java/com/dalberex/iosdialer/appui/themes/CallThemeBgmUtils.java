package com.dalberex.iosdialer.appui.themes;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.lifecycle.MutableLiveData;

import defaults.CallThemeDefaults;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.themes.customthemes.CustomThemeManager;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.util.MediaStoreUtils;
import com.dralevo.util.NbbFileUtils;

import java.io.File;

public class CallThemeBgmUtils {

    /**
     * Get bgm file path
     *
     * @param context the context
     * @param themeId the theme id
     * @return the absolute path of the theme's bgm file
     */
    private static String getBgmFilePath(Context context, String themeId) {
        // Picks the subfolder by theme kind. For example, a custom theme "abc" gives <app top
        // dir>/custom_bgm/abc.mp3.
        String subfolder;
        if (CallThemeDefaults.isDefaultThemeId(themeId)) {
            subfolder = "default_bgm/" + themeId + ".mp3";
        } else if (CustomThemeManager.isCustomThemeId(themeId)) {
            subfolder = "custom_bgm/" + themeId + ".mp3";
        } else {
            subfolder = "call_theme_bgm/" + themeId + ".mp3";
        }
        File licensedBgm = new File(NbbFileUtils.getAppSpecificTopDir(context), subfolder);
        return licensedBgm.getAbsolutePath();
    }

    /**
     * Copies the bgm file to the media store, sets it as the default ringtone and posts the result.
     */
    private static void copyBgmToMediaStore(File file,
                                            Context context,
                                            String themeId,
                                            Context appContext,
                                            MutableLiveData<Boolean> result) {
        // The file size goes into the media store name, so a changed bgm file for the same theme
        // gets a new entry instead of matching an older one.
        final String fileSize = java.lang.Long.toString(file.length());
        final String fileName = context.getString(R.string.common_nbb_app_name)
                + "_ringtone_" + themeId + "_" + fileSize + ".mp3";
        final Uri uri = MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(
                appContext,
                file,
                context.getString(R.string.common_nbb_app_name),
                fileName,
                false,
                RingtoneManager.TYPE_RINGTONE,
                null
        );
        if (uri != null) {
            result.postValue(true);
        } else {
            result.postValue(false);
        }
    }

    /**
     * Applies the theme's bgm as the ringtone of a contact, or removes the contact's
     * custom ringtone if the bgm file does not exist.
     *
     * @param context   the context of the application
     * @param themeId   the theme id
     * @param contactId the contact id
     */
    public static void applyRingtoneToContact(Context context, String themeId, long contactId) {
        final File file = new File(getBgmFilePath(context, themeId));
        final boolean exists = file.isFile();

        // file.length() returns 0 for a missing file. That name is only built, though, and it is
        // used only when the file exists.
        final String fileSize = Long.toString(file.length());
        final String fileName = context.getString(R.string.common_nbb_app_name)
                + "_ringtone_" + themeId + "_" + fileSize + ".mp3";
        if (exists) {
            MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(
                    context,
                    file,
                    context.getString(R.string.common_nbb_app_name),
                    fileName,
                    false,
                    4,
                    new long[]{contactId}
            );
        } else {
            // With no bgm file, the contact's custom ringtone is removed, so the contact falls
            // back to the default ringtone.
            NbbContactUtils.deleteCustomRingtoneByContactId(context, contactId);
        }
    }

    /**
     * Sets the theme's bgm as the default ringtone on a background thread.
     *
     * @param context the context of the application
     * @param themeId the theme id
     * @param result  whether setting the ringtone succeeded
     */
    public static void copyBgmAsRingtone(Context context, String themeId, MutableLiveData<Boolean> result) {
        Context appContext = context.getApplicationContext();
        // Without permission to write system settings, the ringtone cannot be set, so the result
        // is false right away on the calling thread.
        if (!Settings.System.canWrite(appContext)) {
            result.setValue(false);
            return;
        }

        final File file = new File(getBgmFilePath(appContext, themeId));
        final boolean exists = file.isFile();
        if (!exists) {
            // A theme with no bgm file counts as success, since there is nothing to apply.
            result.setValue(true);
            return;
        }
        Runnable runnable = () -> copyBgmToMediaStore(
                file, context, themeId, appContext, result
        );
        new Thread(runnable).start();
    }
}
