package com.dralevo.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.data.RBTree;
import com.dralevo.log.NbbLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class MediaStoreUtils {
    public static final int TYPE_COPY_ONLY = 0;
    public static final int TYPE_SYSTEM_DEFAULT_RINGTONE = 1;
    public static final int TYPE_SYSTEM_DEFAULT_ALARM = 2;
    public static final int TYPE_SYSTEM_DEFAULT_NOTIFICATION = 3;
    public static final int TYPE_CONTACT_CUSTOM_RINGTONE = 4;

    public static final String RECENT_ALBUM_ALBUM_DISPLAY_NAME = "374921";
    public static final String OTHER_ALBUM_PROVIDER_DISPLAY_NAME = "96858";

    /**
     * Xác định nội dung mà người dùng có thể chọn là ảnh.
     */
    public static final int NBB_MEDIA_PICKER_MODE_ONLY_PHOTO = 1;
    /**
     * Xác định nội dung mà người dùng có thể chọn là video.
     */
    public static final int NBB_MEDIA_PICKER_MODE_ONLY_VIDEO = 2;
    /**
     * Xác định nội dung mà người dùng có thể chọn là ảnh hoặc video.
     */
    public static final int NBB_MEDIA_PICKER_MODE_MIX_PHOTO_VIDEO = 3;

    /**
     * Sao chép một phần tử âm thanh vào MediaStore sau đó cài đặt phần tử đó thành nhạc chuông mặc định / báo thức /
     * thông báo / nhạc chuông tùy chỉnh của danh bạ.
     *
     * @param sourceFile      : tệp đầu vào để sao chép
     * @param relativeDirPath : thư mục con trong thư mục {@link Environment#DIRECTORY_RINGTONES}
     * @param desiredFileName : tên tệp mong muốn để lưu trong MediaStore
     * @param replaceIfExists : cho dù sao chép và thay thế nếu tệp đã tồn tại (nếu false, giữ nguyên tệp cũ)
     * @param type            : loại âm thanh
     *                        TYPE_COPY_ONLY = 0 (chỉ sao chép tệp nhưng không cài đặt thành âm thanh mặc định)
     *                        TYPE_SYSTEM_DEFAULT_RINGTONE = 1
     *                        TYPE_SYSTEM_DEFAULT_ALARM = 2
     *                        TYPE_SYSTEM_DEFAULT_NOTIFICATION = 3
     *                        TYPE_CONTACT_CUSTOM_RINGTONE = 4
     * @param contactIDList   : nếu là {@link #TYPE_CONTACT_CUSTOM_RINGTONE} thì phải bao gồm mảng của id danh bạ Android
     * @return uri path của âm thanh mới được thêm, hoặc null nếu thất bại
     */
    public static Uri copyAudioFileToMediaStoreAndSetAsRingtone(Context context, File sourceFile, String relativeDirPath,
                                                                String desiredFileName, boolean replaceIfExists,
                                                                int type, long[] contactIDList) {
        //Kiểm tra xem ứng dụng có quyền ghi cài đặt hệ thống hay không, nếu cần đặt làm âm thanh hệ thống
        boolean hasWriteSystemSettingPermission = Settings.System.canWrite(context.getApplicationContext());
        // Setting a system default sound requires the write-settings permission. Without it, the
        // method returns before copying anything. Copy-only and contact ringtone modes continue
        // without that permission.
        if ((type == TYPE_SYSTEM_DEFAULT_RINGTONE
                || type == TYPE_SYSTEM_DEFAULT_ALARM
                || type == TYPE_SYSTEM_DEFAULT_NOTIFICATION)
                && !hasWriteSystemSettingPermission) {
            return null;
        }
        // relativeDirPath is normalised to end with "/" or be empty. Example: "x" becomes "x/", so
        // RELATIVE_PATH becomes "Ringtones/x/".
        if (relativeDirPath == null) {
            relativeDirPath = "";
        } else if (!relativeDirPath.endsWith("/")) {
            relativeDirPath += "/";
        }

        Uri uri;
        //Đường dẫn thích hợp để lưu âm thanh ở kho lưu trữ ngoài
        Uri sdCardMediaRingtoneUri;
        String destDirectory;

        if (Build.VERSION.SDK_INT >= 29) {
            sdCardMediaRingtoneUri = MediaStore.Audio.Media.getContentUri("external_primary");
        } else {
            sdCardMediaRingtoneUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        destDirectory = Environment.DIRECTORY_RINGTONES;
        if (Build.VERSION.SDK_INT >= 29) {
            //Xây dựng ContentValues
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, desiredFileName);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // The new item is flagged as ringtone, alarm and notification at once, whatever type
            // is requested, so it appears in every system sound picker.
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_PODCAST, false);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, desiredFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, destDirectory + "/" + relativeDirPath);

            ContentResolver resolver = context.getContentResolver();

            // A name without an extension gets ".mp3" here. This happens after DISPLAY_NAME was
            // first put into values; line 165 overwrites it with the final name.
            if (TextUtils.isEmpty(NbbFileUtils.getExtension(desiredFileName))) {
                desiredFileName += ".mp3";
            }
            String ext = NbbFileUtils.getExtension(desiredFileName);
            if (ext == null) {
                ext = "";
            }
            // This cuts the extension off the name. Example: "abc.mp3" with ext ".mp3" (length 4)
            // gives 7 - 4 = 3, so simpleFileName is "abc". If getExtension returns the extension
            // without a dot, the dot stays in simpleFileName and the counted names would come out
            // with a doubled dot, so this relies on getExtension including the dot.
            int dotIndex = desiredFileName.length() - ext.length();
            String simpleFileName = desiredFileName.substring(0, dotIndex); //abc.mp3 -> abc

            int index = 0;
            String nameWithCount;
            // The loop tries "abc.mp3", then "abc (1).mp3", and so on. It stops at the first name
            // with no row after an attempted delete, or it breaks with uri still set when the
            // existing file is kept.
            do {
                //nếu index == 0 không chứa number count, nếu không thêm count vào trước extension
                //ví dụ 0 -> abc.mp3, 1 -> abc (1).mp3, 2 -> abc (2).mp3
                nameWithCount = (index == 0) ? simpleFileName : (simpleFileName + " (" + index + ")");
                nameWithCount += ext;

                uri = getExistingUriFromNameAndRelativePath(context, sdCardMediaRingtoneUri,
                        nameWithCount,
                        destDirectory + "/" + relativeDirPath);
                // An existing row is deleted and the name is reused unless its real file exists
                // and replaceIfExists is false. Rows with no backing file are always deleted.
                if (uri != null) {
                    //Lấy tệp File thực từ uri
                    File existingTempFile = NbbFileUtils.getFile(context, uri);
                    if (existingTempFile != null && existingTempFile.isFile() && !replaceIfExists) { //tệp tồn tại và không cần thay thế
                        NbbLog.i("Uri exiting and don't need to replace");
                        // When the loop breaks here, uri points at the existing item; no insert
                        // happens, and the copy below writes into that existing item.
                        break;
                    }
                    //Xóa tệp cũ có cùng tên
                    deleteUriFromMediaStore(context, uri);
                    //Kiểm tra lại xem uri còn tồn tại không
                    uri = getExistingUriFromNameAndRelativePath(context, sdCardMediaRingtoneUri,
                            nameWithCount,
                            destDirectory + "/" + relativeDirPath);
                    //tiếp tục vòng lặp tìm tên đầu ra
                }
                index++;
            } while (uri != null);

            // nameWithCount is the name from the last iteration. After a break it is the kept
            // existing name; otherwise it is the free name, which is then inserted.
            if (uri == null) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, nameWithCount);
                uri = resolver.insert(sdCardMediaRingtoneUri, values);
            }
            if (uri != null) {
                // A failed copy leaves the inserted row in MediaStore and the method returns null.
                boolean isOk = NbbFileUtils.nbbCopyFileToUri(context, sourceFile, uri, replaceIfExists);
                if (isOk) {
                    if (type == TYPE_SYSTEM_DEFAULT_RINGTONE) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    } else if (type == TYPE_SYSTEM_DEFAULT_ALARM) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                    } else if (type == TYPE_SYSTEM_DEFAULT_NOTIFICATION) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                    } else if (type == TYPE_CONTACT_CUSTOM_RINGTONE) {
                        // A null contactIDList with the contact ringtone type still copies the
                        // file, returns its uri and changes no contacts.
                        if (contactIDList != null) {
                            for (long contactID : contactIDList) {
                                NbbContactUtils.updateCustomRingtoneByContactId(context, contactID, uri);
                            }
                        }
                    }
                    return uri;
                }
            }
        } else {
            String rootPath = Environment.getExternalStoragePublicDirectory(destDirectory).getAbsolutePath();
            File destDir = new File(rootPath, relativeDirPath);
            destDir.mkdirs();
            // Below API 29 the name is used as given, with no ".mp3" added and no numbering.
            File destFile = new File(destDir, desiredFileName);

            //bắt đầu sao chép
            boolean isOk = NbbFileUtils.nbbCopyFile(context, sourceFile, destFile.getAbsolutePath(), replaceIfExists);
            if (isOk) {
                //bắt đầu lưu dữ liệu model vào MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, desiredFileName);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_PODCAST, false);
                values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath()); //đường dẫn đầy đủ
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, desiredFileName); //tên tệp
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                ContentResolver resolver = context.getContentResolver();

                uri = getExistingUriFromPath(context, sdCardMediaRingtoneUri, destFile.getAbsolutePath());
                // If a row for this path exists and replaceIfExists is false, that existing uri is
                // reused and the system sound or contact ringtone is still applied to it.
                if (uri == null || replaceIfExists) {
                    if (uri != null) {
                        //Xóa tệp cũ
                        resolver.delete(uri, null, null);
                    }
                    uri = resolver.insert(sdCardMediaRingtoneUri, values);
                } else {
                    NbbLog.i("Uri exiting and replace is false");
                }
                if (uri != null) {
                    if (type == TYPE_SYSTEM_DEFAULT_RINGTONE) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    } else if (type == TYPE_SYSTEM_DEFAULT_ALARM) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                    } else if (type == TYPE_SYSTEM_DEFAULT_NOTIFICATION) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                    } else if (type == TYPE_CONTACT_CUSTOM_RINGTONE) {
                        if (contactIDList != null) {
                            for (long contactID : contactIDList) {
                                NbbContactUtils.updateCustomRingtoneByContactId(context, contactID, uri);
                            }
                        }
                    }
                    return uri;
                }
            }
        }
        return null;
    }

    /**
     * Sao chép tệp âm thanh và thêm vào thư viện MediaStore.
     *
     * @param relativeDirPath : thư mục con trong thư mục {@link Environment#DIRECTORY_MUSIC}
     * @param replaceIfExists : cho dù sao chép và thay thế nếu tệp đã tồn tại (nếu false, giữ nguyên tệp cũ)
     * @return uri path của âm thanh mới được thêm, hoặc null nếu thất bại
     */
    @Nullable
    public static Uri saveAudioToMediaStore(Context context, @NonNull File sourceFile, @Nullable String relativeDirPath,
                                            String desiredFileName, boolean replaceIfExists) {
        if (relativeDirPath == null) {
            relativeDirPath = "";
        } else if (!relativeDirPath.endsWith("/")) {
            relativeDirPath += "/";
        }

        Uri uri;
        //Đường dẫn thích hợp để lưu âm thanh ở kho lưu trữ ngoài
        Uri sdCardMediaRingtoneUri;
        String destDirectory;

        if (Build.VERSION.SDK_INT >= 29) {
            sdCardMediaRingtoneUri = MediaStore.Audio.Media.getContentUri("external_primary");
        } else {
            sdCardMediaRingtoneUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        destDirectory = Environment.DIRECTORY_MUSIC;
        if (Build.VERSION.SDK_INT >= 29) {
            //Xây dựng ContentValues
            ContentValues values = new ContentValues();
            // Only MIME type, relative path and the final DISPLAY_NAME are set, so the item
            // carries none of the ringtone flags used by the ringtone method.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, destDirectory + "/" + relativeDirPath);

            ContentResolver resolver = context.getContentResolver();

            if (TextUtils.isEmpty(NbbFileUtils.getExtension(desiredFileName))) {
                desiredFileName += ".mp3";
            }
            String ext = NbbFileUtils.getExtension(desiredFileName);
            if (ext == null) {
                ext = "";
            }
            int dotIndex = desiredFileName.length() - ext.length();
            String simpleFileName = desiredFileName.substring(0, dotIndex); //abc.mp3 -> abc

            int index = 0;
            String nameWithCount;
            do {
                //nếu index == 0 không chứa number count, nếu không thêm count vào trước extension
                //ví dụ 0 -> abc.mp3, 1 -> abc (1).mp3, 2 -> abc (2).mp3
                nameWithCount = (index == 0) ? simpleFileName : (simpleFileName + " (" + index + ")");
                nameWithCount += ext;

                uri = getExistingUriFromNameAndRelativePath(context, sdCardMediaRingtoneUri,
                        nameWithCount,
                        destDirectory + "/" + relativeDirPath);
                if (uri != null) {
                    //Lấy tệp File thực từ uri
                    File existingTempFile = NbbFileUtils.getFile(context, uri);
                    if (existingTempFile != null && existingTempFile.isFile() && !replaceIfExists) { //tệp tồn tại và không cần thay thế
                        NbbLog.i("Uri exiting and don't need to replace");
                        break;
                    }
                    //Xóa tệp cũ có cùng tên
                    deleteUriFromMediaStore(context, uri);
                    //Kiểm tra lại xem uri còn tồn tại không
                    uri = getExistingUriFromNameAndRelativePath(context, sdCardMediaRingtoneUri,
                            nameWithCount,
                            destDirectory + "/" + relativeDirPath);
                    //tiếp tục vòng lặp tìm tên đầu ra
                }
                index++;
            } while (uri != null);

            if (uri == null) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, nameWithCount);
                uri = resolver.insert(sdCardMediaRingtoneUri, values);
            }
            if (uri != null) {
                boolean isOk = NbbFileUtils.nbbCopyFileToUri(context, sourceFile, uri, replaceIfExists);
                if (isOk) {
                    return uri;
                }
            }
        } else {
            String rootPath = Environment.getExternalStoragePublicDirectory(destDirectory).getAbsolutePath();
            File destDir = new File(rootPath, relativeDirPath);
            destDir.mkdirs();
            File destFile = new File(destDir, desiredFileName);

            //bắt đầu sao chép
            boolean isOk = NbbFileUtils.nbbCopyFile(context, sourceFile, destFile.getAbsolutePath());
            if (isOk) {
                //bắt đầu lưu dữ liệu model vào MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath()); //đường dẫn đầy đủ
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, desiredFileName); //tên tệp
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                ContentResolver resolver = context.getContentResolver();

                uri = getExistingUriFromPath(context, sdCardMediaRingtoneUri, destFile.getAbsolutePath());
                if (uri != null) {
                    //Xóa tệp cũ
                    resolver.delete(uri, null, null);
                }
                resolver.insert(sdCardMediaRingtoneUri, values);
                return Uri.fromFile(destFile);
            }
        }
        return null;
    }

    /**
     * Lưu video vào MediaStore trong thư mục {@link Environment#DIRECTORY_MOVIES}.
     *
     * @param context         :
     * @param replaceIfExists : nếu false và tệp đã tồn tại, trả về uri cũ; nếu true, lưu thành bản sao với tên mới
     * @return uri của tệp video được lưu trữ
     */
    public static @Nullable
    Uri saveVideoFileToMediaStore(Context context, File sourceFile, String relativeDirPath,
                                  String desiredFileName, boolean replaceIfExists) {
        if (relativeDirPath == null) {
            relativeDirPath = "";
        } else if (!relativeDirPath.endsWith("/")) {
            relativeDirPath += "/";
        }

        Uri uri;
        //Đường dẫn thích hợp để lưu video ở kho lưu trữ ngoài
        Uri sdCardMediaRingtoneUri;
        String destDirectory;

        if (Build.VERSION.SDK_INT >= 29) {
            sdCardMediaRingtoneUri = MediaStore.Video.Media.getContentUri("external_primary");
        } else {
            sdCardMediaRingtoneUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        destDirectory = Environment.DIRECTORY_MOVIES;
        if (Build.VERSION.SDK_INT >= 29) {
            //Xây dựng ContentValues
            ContentValues values = new ContentValues();
            // TITLE keeps the original desiredFileName, which may differ from the final numbered
            // DISPLAY_NAME.
            values.put(MediaStore.Video.Media.TITLE, desiredFileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, desiredFileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, destDirectory + "/" + relativeDirPath);

            ContentResolver resolver = context.getContentResolver();

            //tìm tệp có cùng tên
            if (TextUtils.isEmpty(NbbFileUtils.getExtension(desiredFileName))) {
                desiredFileName += ".mp4";
            }
            uri = getExistingUriFromNameAndRelativePath(context, sdCardMediaRingtoneUri, desiredFileName,
                    destDirectory + "/" + relativeDirPath);
            // With replaceIfExists false, an existing item with the same name is returned as
            // though it had just been saved, and nothing is copied.
            if (uri != null && !replaceIfExists) { //tệp video có cùng tên đang tồn tại
                //trả về giá trị uri cũ xem như tệp đã được lưu trước đó
                return uri;
            }

            //tìm xem có một tệp có cùng tên tồn tại hay không. Nếu có, thêm số trong ngoặc vào trước phần mở rộng
            String finalDesiredFileName = desiredFileName;
            int index = 1;
            // With replaceIfExists true, the existing item is kept and a new name is chosen, "v
            // (1).mp4", "v (2).mp4", and so on, until no row matches.
            while (uri != null) {
                String ext = NbbFileUtils.getExtension(desiredFileName);
                if (ext == null) {
                    ext = "";
                }
                finalDesiredFileName = desiredFileName.substring(0, desiredFileName.length() - ext.length())
                        + " (" + index + ")" + ext;
                uri = getExistingUriFromNameAndRelativePath(context, sdCardMediaRingtoneUri, finalDesiredFileName,
                        destDirectory + "/" + relativeDirPath);
                index++;
            }

            //lưu video
            values.put(MediaStore.Video.Media.DISPLAY_NAME, finalDesiredFileName); //tên tệp
            uri = resolver.insert(sdCardMediaRingtoneUri, values);
            if (uri != null) {
                if (NbbFileUtils.nbbCopyFileToUri(context, sourceFile, uri)) {
                    return uri;
                }
            }
        } else {
            String rootPath = Environment.getExternalStoragePublicDirectory(destDirectory).getAbsolutePath();
            File destDir = new File(rootPath, relativeDirPath);
            destDir.mkdirs();
            File destFile = new File(destDir, desiredFileName);

            //bắt đầu sao chép
            boolean isOk = NbbFileUtils.nbbCopyFile(context, sourceFile, destFile.getAbsolutePath(), replaceIfExists);
            if (isOk) {
                //bắt đầu lưu dữ liệu model vào MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, desiredFileName);
                values.put(MediaStore.Video.Media.DATA, destFile.getAbsolutePath()); //đường dẫn đầy đủ
                values.put(MediaStore.Video.Media.DISPLAY_NAME, desiredFileName); //tên tệp
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                ContentResolver resolver = context.getContentResolver();

                uri = getExistingUriFromPath(context, sdCardMediaRingtoneUri, destFile.getAbsolutePath());
                if (uri != null) { //đường dẫn có tồn tại
                    if (replaceIfExists) { //thay thế file
                        resolver.delete(uri, null, null);
                    } else { //không thay thế, trả về uri tồn tại trước đó
                        return uri;
                    }
                }
                //lưu file uri
                return resolver.insert(sdCardMediaRingtoneUri, values);
            }
        }
        return null;
    }

    public static boolean saveImageToStorage(Context context, Bitmap bitmap, String filename) {
        Uri external;
        String destDirectory;

        destDirectory = Environment.DIRECTORY_PICTURES;
        // The same EXTERNAL_CONTENT_URI is used on every API level.
        external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // The image goes straight into Pictures with no subfolder and no check for an existing
            // name; the insert may fail or be renamed by the system on a clash.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, destDirectory);

            ContentResolver resolver = context.getContentResolver();
            imageUri = resolver.insert(external, values);

            if (imageUri != null) {
                try (OutputStream fos = resolver.openOutputStream(imageUri)) {
                    // Written as JPEG at quality 100; the return value is compress's result.
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String rootPath = Environment.getExternalStoragePublicDirectory(destDirectory).getAbsolutePath();
            File imageFile = new File(rootPath, filename);
            try (OutputStream fos = new FileOutputStream(imageFile)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Lấy uri được lưu trữ trong MediaStore theo đường dẫn tệp
     *
     */
    public static @Nullable
    Uri getExistingUriFromPath(Context context, Uri mediaStoreUri, String filePath) {
        // The match on DATA requires an exact absolute path; the first matching row's id is
        // appended to mediaStoreUri.
        final String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}; //column mong muốn trả về

        // Chỉ truy vấn một tệp duy nhất nếu nó tồn tại trong tiêu chí này
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = {filePath};

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    mediaStoreUri,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // Both a missing row and any exception during the query are reported as null, so
            // callers cannot tell "not found" apart from "query failed".
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(mediaStoreUri, id);
            } else {
                //Kết quả truy vấn không tồn tại
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //Có ngoại lệ thì xem như uri không tồn tại
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lấy uri được lưu trữ trong MediaStore theo tên tệp và relative path
     *
     * @param name         : Display name of the item
     * @param relativePath : relative path (relative to the external storage directory)
     * @return uri (mediaUri + id của phần tử), hoặc null nếu không tìm thấy
     */
    public static @Nullable
    Uri getExistingUriFromNameAndRelativePath(Context context, Uri mediaUri, String name, String relativePath) {
        final String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME};
        // Strip one trailing slash, then match both the with-slash and without-slash forms,
        // because RELATIVE_PATH may be stored either way. Example: "Music/x/" matches rows stored
        // as "Music/x" or "Music/x/".
        if (relativePath.endsWith("/")) {//không chứa dấu xoẹt cuối cùng
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }
        String relativePathWithSlash = relativePath + "/";

        String selection = "(" + MediaStore.MediaColumns.RELATIVE_PATH + "=? OR "
                + MediaStore.MediaColumns.RELATIVE_PATH + "=?) AND "
                + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{relativePath, relativePathWithSlash, name};

        //nếu không có con trỏ kết quả, truy vấn thất bại
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    mediaUri,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(mediaUri, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Xóa các phần tử âm thanh khỏi MediaStore, nếu không thể xóa trực tiếp thì yêu cầu người dùng cấp quyền xóa
     *
     * @param context
     * @param uriList          List chứa uri cần xóa
     * @param resultLauncher:  nếu là null, không yêu cầu quyền
     */
    public static void deleteAudioItemFromMediaStoreAndAskForPermissionWhenCannotDelete(@NonNull Context context, @NonNull List<Uri> uriList, @Nullable ActivityResultLauncher<IntentSenderRequest> resultLauncher) {
        List<Uri> uriCannotDeleteDirectly = new LinkedList<>();
        for (Uri uri : uriList) {
            boolean success = deleteUriFromMediaStore(context, uri);
            if (!success) {
                uriCannotDeleteDirectly.add(uri);
            }
        }
        // The system delete request only exists on API 30 and above. On lower versions, uris that
        // failed to delete are simply dropped without asking the user.
        if (Build.VERSION.SDK_INT >= 30) {
            if (uriCannotDeleteDirectly.size() > 0 && resultLauncher != null) {
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), uriCannotDeleteDirectly);
                IntentSender intentSender = pendingIntent.getIntentSender();
                IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(intentSender)
                        .setFillInIntent(null)
                        .setFlags(2, 0)
                        .build();
                resultLauncher.launch(intentSenderRequest);
            }
        }
    }

    /**
     * Xóa một phần tử âm thanh khỏi MediaStore
     *
     * @param context :
     * @param uri:    uri cần xóa
     * @return true nếu xóa thành công, false nếu ngược lại
     */
    private static boolean deleteUriFromMediaStore(@NonNull Context context, Uri uri) {
        //Android 10 trở lên xóa qua MediaStore, ngược lại xóa tệp trực tiếp
        Uri sdCardMediaRingtoneUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= 29) {
            final String[] projection = {MediaStore.Audio.Media._ID};
            String selection = MediaStore.Audio.Media._ID + "=?";
            // Only the last path segment of the given uri is used as the id, and it is looked up
            // in the audio table of EXTERNAL_CONTENT_URI regardless of which collection the uri
            // came from.
            String[] selectionArgs = new String[]{uri.getLastPathSegment()};

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        sdCardMediaRingtoneUri,
                        projection,
                        selection,
                        selectionArgs,
                        null
                );
                if (cursor != null && cursor.moveToFirst()) {
                    //id của âm thanh trong MediaStore
                    long indexInSdCard = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(sdCardMediaRingtoneUri, indexInSdCard);
                    //cố gắng xóa
                    context.getContentResolver().delete(deleteUri, null, null);
                    // Returns true once the row was found, even if delete removed nothing; a
                    // missing row or an exception gives false.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            //lấy đường dẫn file dựa trên kiểu của uri
            String filePath = NbbFileUtils.getPath(context, uri);
            //xóa tệp
            if (filePath != null) {
                File file = new File(filePath);
                // Below API 29 the file is removed from disk directly and the MediaStore row is
                // not deleted here.
                return file.delete();
            }
            //KHông thành công trả về false
        }
        return false;
    }

    /**
     * Truy vấn tệp âm thanh từ MediaStore
     */
    public static LinkedList<NbbAudioItem> listAudioItemsFromMediaStore(@NonNull Context context, @Nullable String relativeDirPath) {
        LinkedList<NbbAudioItem> data = new LinkedList<>();

        if (relativeDirPath == null) {
            relativeDirPath = "";
        } else if (!relativeDirPath.endsWith("/")) {
            relativeDirPath += "/";
        }

        Uri sdCardMediaRingtoneUri;
        String destDirectory;
        if (Build.VERSION.SDK_INT >= 29) {
            sdCardMediaRingtoneUri = MediaStore.Audio.Media.getContentUri("external_primary");
        } else {
            sdCardMediaRingtoneUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        destDirectory = Environment.DIRECTORY_MUSIC;

        if (Build.VERSION.SDK_INT >= 29) {
            String path = destDirectory + "/" + relativeDirPath;
            final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.DURATION};
            // LIKE without wildcards acts as an exact match here, so subfolders of path are not
            // included.
            final String selection = MediaStore.MediaColumns.RELATIVE_PATH + " like ?";
            final String[] selectionArgs = new String[]{
                    path
            };
            try (Cursor cursor = context.getContentResolver().query(
                    sdCardMediaRingtoneUri,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            )) {

                if (cursor != null) {
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int filePathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        String filePath = cursor.getString(filePathColumn);
                        // Rows whose DATA path is missing on disk are skipped. A null DATA value
                        // would make new File throw, which is caught below, and only the items
                        // collected so far are returned.
                        if (!new File(filePath).exists()) {
                            continue;
                        }
                        String name = cursor.getString(nameColumn);
                        long duration = cursor.getLong(durationColumn);
                        // The returned uri is built on EXTERNAL_CONTENT_URI, not on the
                        // external_primary uri that was queried.
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                        //Thêm vào danh sách kết quả
                        NbbAudioItem nbbAudioItem = new NbbAudioItem(contentUri, name, duration);
                        data.add(nbbAudioItem);
                    }

                }
            } catch (Exception e) {
                //nếu mất quyền truy cập thì vẫn kết thúc bình thường
                NbbLog.i(e.toString());
            }
            return data;
        } else {
            String rootPath = Environment.getExternalStoragePublicDirectory(destDirectory).getAbsolutePath();
            File destDir = new File(rootPath, relativeDirPath);
            File[] list = destDir.listFiles();
            if (list == null) {
                return data;
            }

            // Sorted newest first, to match the DATE_MODIFIED DESC order used on API 29 and above.
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
            for (File file : list) {
                if (file.isDirectory()) {
                    continue;
                }
                Uri uri = Uri.fromFile(file);
                long durationInMillis = getDurationInMilliSecs(file);
                // Files whose duration cannot be read are treated as non-audio and skipped.
                if (durationInMillis == -1) {
                    continue;
                }
                NbbAudioItem item = new NbbAudioItem(uri, file.getName(), durationInMillis);
                data.add(item);
            }
        }
        return data;
    }

    public static long getDurationInMilliSecs(String audioPath) {
        File file = new File(audioPath);
        return getDurationInMilliSecs(file);
    }

    public static long getDurationInMilliSecs(File input) {
        // An empty or missing file has length 0 and returns -1 without opening a retriever. A null
        // or non-numeric duration also yields -1, because parse errors are RuntimeExceptions and
        // are caught.
        if (input.length() > 0) {
            try (NbbMediaMetadataRetriever nbbMediaMetadataRetriever = new NbbMediaMetadataRetriever()) {
                nbbMediaMetadataRetriever.setDataSource(input.getAbsolutePath());
                String durationStr = nbbMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Long.parseLong(durationStr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                //không đọc được duration
            }
        }
        return -1;
    }

    public static class NbbAudioItem {
        public Uri uri;
        public String itemName;
        public long durationInMilliSecs;

        public NbbAudioItem(Uri uri, String itemName, long durationInMilliSecs) {
            this.uri = uri;
            this.itemName = itemName;
            this.durationInMilliSecs = durationInMilliSecs;
        }

    }


    /*
    --------------------------------------------------------------------------
        Các hàm phục vụ cho việc quét theo category các tệp hình ảnh/video
    --------------------------------------------------------------------------
     */

    /**
     * Truy vấn tệp hình ảnh/video từ MediaStore, phân loại theo album.
     *
     * @param context:   :
     * @param intPickerMode: nhận bất kỳ {@link #NBB_MEDIA_PICKER_MODE_ONLY_PHOTO} hoặc {@link #NBB_MEDIA_PICKER_MODE_ONLY_VIDEO} hoặc {@link #NBB_MEDIA_PICKER_MODE_MIX_PHOTO_VIDEO}
     * @param totalLimit   : số lượng tệp hình ảnh/video mong muốn. Nếu truyền -1 thì không có giới hạn
     * @return
     */
    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStore(Context context, int intPickerMode, int totalLimit) {
        // These values match MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE (1) and
        // MEDIA_TYPE_VIDEO (3); the selection and the isPhoto test both depend on them.
        final int photoIntMediaType = 1;
        final int videoIntMediaType = 3;
        LinkedHashMap<String, NbbMediaAlbum> albumMap = new LinkedHashMap<>();
        NbbMediaAlbum allAlbum = new NbbMediaAlbum(RECENT_ALBUM_ALBUM_DISPLAY_NAME, "");
        NbbMediaAlbum otherAlbum = new NbbMediaAlbum(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, "");
        albumMap.put(RECENT_ALBUM_ALBUM_DISPLAY_NAME, allAlbum);
        albumMap.put(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, otherAlbum);

        final Uri uri;
        final String[] projection;
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and above the Files table for the primary volume is queried; DURATION is
            // only requested there.
            uri = MediaStore.Files.getContentUri("external_primary");
            projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                    MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
        } else {
            //Sử dụng FileColumns
            uri = MediaStore.Files.getContentUri("external");
            projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                    MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATE_MODIFIED};
        }
        //chỉ lấy ra ảnh và video
        final String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + photoIntMediaType +
                " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + videoIntMediaType;
        final String[] selectionArgs = null; //không sử dụng
        final String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

        try (Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs, //đối số lựa chọn
                sortOrder
        )) {
            if (cursor != null) {
                //Lấy chỉ số cột
                int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                // Both branches of this condition pick the same column name.
                int bucketNameColumn = cursor.getColumnIndex(Build.VERSION.SDK_INT >= 29 ? MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME : MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                int filePathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int mediaTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                int lastEditTimeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int durationColumnIndex = -1;
                if (Build.VERSION.SDK_INT >= 29) {
                    durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                }

                int count = 0;
                while (cursor.moveToNext()) {
                    // A totalLimit of -1 means no limit; any other value caps the number of
                    // accepted items.
                    if (totalLimit != -1) { //có giới hạn truy vấn thì kiểm tra điều kiện
                        // The check uses count > totalLimit and count is incremented only for
                        // items that pass the mode filter, so up to totalLimit + 1 items are
                        // inserted. With totalLimit = 10, items at count 0..10 are kept and the
                        // loop stops when count reaches 11.
                        if (count > totalLimit) {
                            break;
                        }
                    }
                    long itemID = cursor.getLong(idColumn);

                    String bucketDisplayName = cursor.getString(bucketNameColumn);
                    // Items with no bucket name are grouped under the key "0".
                    if (bucketDisplayName == null) {
                        //không có tên album thì dùng "0"
                        bucketDisplayName = "0";
                    }

                    String filePath = cursor.getString(filePathColumn);
                    if (filePath == null) {
                        filePath = "";
                    }

                    int mediaType = cursor.getInt(mediaTypeColumn);
                    boolean isPhoto = mediaType == photoIntMediaType;
                    if (intPickerMode == NBB_MEDIA_PICKER_MODE_ONLY_PHOTO) {
                        //chỉ có ảnh, bỏ qua video
                        if (!isPhoto) {
                            continue;
                        }
                    } else if (intPickerMode == NBB_MEDIA_PICKER_MODE_ONLY_VIDEO) {
                        //chỉ có video, bỏ qua ảnh
                        if (isPhoto) {
                            continue;
                        }
                    }

                    long lastEditTime = cursor.getLong(lastEditTimeColumnIndex);
                    long duration = 0;
                    if (!isPhoto) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            duration = cursor.getLong(durationColumnIndex);
                        } else {
                            // Below API 29 the projection has no duration column, so videos get -1
                            // here; photos keep 0.
                            duration = -1; //không có cột duration
                        }
                    }

                    PhotoVideoItem photoVideoItem = new PhotoVideoItem(itemID, bucketDisplayName, filePath, lastEditTime, duration, isPhoto);
                    //insert
                    if (!albumMap.containsKey(bucketDisplayName)) {
                        // An album's cover path is the file path of the first item seen for that
                        // bucket, which under the descending sort is its newest item.
                        albumMap.put(bucketDisplayName, new NbbMediaAlbum(bucketDisplayName, filePath));
                    }
                    NbbMediaAlbum bucketAlbum = albumMap.get(bucketDisplayName);
                    bucketAlbum.insertPhotoVideoItem(photoVideoItem);
                    // Every accepted item is also added to the recent album, so its counts are the
                    // total across all buckets. The other album is created empty and never filled
                    // here.
                    allAlbum.insertPhotoVideoItem(photoVideoItem);

                    //gán ảnh bìa cho album tất cả
                    if (allAlbum.photoVideoItems.size() == 1) {
                        allAlbum.coverItemFilePath = photoVideoItem.filePath;
                    }

                    count++;
                }
            }
        }
        return albumMap;
    }

    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStore(Context context) {
        return queryPhotoVideoItemsFromMediaStore(context, NBB_MEDIA_PICKER_MODE_MIX_PHOTO_VIDEO, -1);
    }

    /**
     * Truy vấn tệp hình ảnh/video từ MediaStore, phân loại theo album.
     *
     * @param context : lời gọi ngữ cảnh
     * @param queryPhoto: true để truy vấn ảnh, false để truy vấn video
     * @param queryOnExistingAlbumMap : Chỉ định xem có tiếp tục truy vấn thêm trên LinkedHashMap được cung cấp hay không.
     *                                : Nếu null, một map mới được tạo
     *                                : Ví dụ, gọi phương thức queryPhotoItemsFromMediaStoreByRBTree, sau đó gọi queryVideoItemsFromMediaStoreByRBTree
     *                                : với queryOnExistingAlbumMap = kết quả trả về từ queryPhotoItemsFromMediaStoreByRBTree
     *                                : thì kết quả trả về sẽ là một LinkedHashMap có các ảnh và video trong tất cả album
     * @return
     */
    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStoreByRBTree(Context context, boolean queryPhoto, LinkedHashMap<String, NbbMediaAlbum> queryOnExistingAlbumMap) {
        // When a map is passed in, it is mutated in place and returned. It is expected to already
        // contain the recent album; if that key is missing, items are only added to their bucket
        // album.
        LinkedHashMap<String, NbbMediaAlbum> resultMap = queryOnExistingAlbumMap;
        if (resultMap == null) {
            resultMap = new LinkedHashMap<>();
            NbbMediaAlbum allAlbum = new NbbMediaAlbum(RECENT_ALBUM_ALBUM_DISPLAY_NAME, "");
            NbbMediaAlbum otherAlbum = new NbbMediaAlbum(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, "");
            resultMap.put(RECENT_ALBUM_ALBUM_DISPLAY_NAME, allAlbum);
            //insert album cho other
            resultMap.put(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, otherAlbum);
        }
        final Uri uri;
        final String[] projection;
        if (Build.VERSION.SDK_INT >= 29) {
            uri = queryPhoto ? MediaStore.Images.Media.getContentUri("external_primary")
                    : MediaStore.Video.Media.getContentUri("external_primary");
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION};
        } else {
            uri = queryPhoto ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED};
        }
        final String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                null,
                null, //đối số lựa chọn
                sortOrder
        )) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                int filePathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int lastEditTimeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                int durationColumnIndex = -1;
                if (Build.VERSION.SDK_INT >= 29) {
                    durationColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
                }

                while (cursor.moveToNext()) {

                    long itemID = cursor.getLong(idColumn);

                    String bucketDisplayName = cursor.getString(bucketNameColumn);
                    if (bucketDisplayName == null) {
                        //không có tên album thì dùng "0"
                        bucketDisplayName = "0";
                    }

                    String filePath = cursor.getString(filePathColumn);
                    if (filePath == null) {
                        filePath = "";
                    }

                    //kiểm tra xem có tồn tại không
                    File fileItem = new File(filePath);
                    // Rows whose file no longer exists on disk are skipped, and so are rows with a
                    // null path, which was turned into "".
                    if (!fileItem.exists()) {
                        continue;
                    }

                    long lastEditTime = cursor.getLong(lastEditTimeColumnIndex);
                    long duration = 0;
                    if (!queryPhoto) { //query video
                        if (Build.VERSION.SDK_INT >= 29) {
                            duration = cursor.getLong(durationColumnIndex);
                        } else {
                            // Below API 29 the duration comes from reading the file itself; videos
                            // whose duration cannot be read are left out of the result.
                            duration = getDurationInMilliSecs(filePath);
                            if (duration == -1) { //không thể lấy được duration, bỏ qua video này
                                continue;
                            }
                        }
                    }

                    PhotoVideoItem photoVideoItem = new PhotoVideoItem(itemID, bucketDisplayName, filePath, lastEditTime, duration, queryPhoto);
                    //Không tồn tại album
                    NbbMediaAlbum bucketAlbum;
                    // A new album takes the current item's path as its cover; for an album that
                    // already exists, the cover is left unchanged.
                    if (!resultMap.containsKey(bucketDisplayName)) {
                        bucketAlbum = new NbbMediaAlbum(bucketDisplayName, filePath);
                        bucketAlbum.insertPhotoVideoItemUsingRBTree(photoVideoItem);
                        resultMap.put(bucketDisplayName, bucketAlbum);
                    } else { //album đã tồn tại
                        bucketAlbum = resultMap.get(bucketDisplayName);
                        if (bucketAlbum != null) {
                            bucketAlbum.insertPhotoVideoItemUsingRBTree(photoVideoItem);
                        }
                    }

                    //luôn luôn cập nhật album tất cả với phần tử mới
                    NbbMediaAlbum allAlbum = resultMap.get(RECENT_ALBUM_ALBUM_DISPLAY_NAME);
                    if (allAlbum != null) {
                        allAlbum.insertPhotoVideoItemUsingRBTree(photoVideoItem);
                        // The first item inserted into the recent album's tree becomes its cover.
                        // When photos are added to a map already filled with videos, the tree is
                        // no longer empty, so the cover stays the first video seen.
                        if (allAlbum.rbTreeItems.size() == 1) {
                            //gán ảnh cover
                            allAlbum.coverItemFilePath = photoVideoItem.filePath;
                        }
                    }

                }

                //convert RBTree data to album item list
                for (NbbMediaAlbum album : resultMap.values()) {
                    album.convertRBTreeToItemList();
                }
            }
        }
        return resultMap;
    }

    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStoreByRBTree(Context context) {
        // Videos are queried first into a fresh map, and photos are then added into that same map,
        // so every album ends up holding both kinds. convertRBTreeToItemList runs at the end of
        // each pass, so the final item lists include everything.
        return queryPhotoVideoItemsFromMediaStoreByRBTree(context, true,
                queryPhotoVideoItemsFromMediaStoreByRBTree(context, false, null));
    }

    /**
     * Truy vấn tệp hình ảnh từ MediaStore, phân loại theo album.
     *
     * @param context :
     * @return
     */
    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryPhotoItemsFromMediaStore(Context context) {
        return queryPhotoVideoItemsFromMediaStore(context, NBB_MEDIA_PICKER_MODE_ONLY_PHOTO, -1);
    }

    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryPhotoItemsFromMediaStoreByRBTree(Context context) {
        return queryPhotoVideoItemsFromMediaStoreByRBTree(context, true, null);
    }

    /**
     * Truy vấn tệp video từ MediaStore, phân loại theo album.
     *
     * @param context :
     * @return
     */
    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryVideoItemsFromMediaStore(Context context) {
        return queryPhotoVideoItemsFromMediaStore(context, NBB_MEDIA_PICKER_MODE_ONLY_VIDEO, -1);
    }

    public static @NonNull
    LinkedHashMap<String, NbbMediaAlbum> queryVideoItemsFromMediaStoreByRBTree(Context context) {
        return queryPhotoVideoItemsFromMediaStoreByRBTree(context, false, null);
    }

    /**
     * Album chứa các tệp hình ảnh/video lấy từ MediaStore.
     */
    public static class NbbMediaAlbum {
        public String name;
        public String coverItemFilePath;
        /**
         * Keyed by MediaStore id; inserting the same id again replaces the entry but still
         * increments the counts in insertPhotoVideoItem.
         */
        public LinkedHashMap<Long, PhotoVideoItem> photoVideoItems = new LinkedHashMap<>();
        public int photoCount = 0;
        public int videoCount = 0;

        private final RBTree<PhotoVideoItem> rbTreeItems = new RBTree<>();

        public NbbMediaAlbum(String name, String coverItemFilePath) {
            this.name = name;
            this.coverItemFilePath = coverItemFilePath;
        }

        /**
         * Rebuilds photoVideoItems in the tree's iteration order, so after this call the map
         * reflects the compareTo order (newest first) rather than insertion order. It replaces the
         * map outright and does not touch photoCount or videoCount.
         */
        public void convertRBTreeToItemList() {
            final LinkedHashMap<Long, MediaStoreUtils.PhotoVideoItem> orderedItems = new LinkedHashMap<>();
            for (PhotoVideoItem item : rbTreeItems) {
                orderedItems.put(item.id, item);
            }
            this.photoVideoItems = orderedItems;
        }

        public void insertPhotoVideoItem(PhotoVideoItem item) {
            photoVideoItems.put(item.id, item);
            if (item.isPhoto) {
                photoCount++;
            } else {
                videoCount++;
            }
        }

        public void insertPhotoVideoItemUsingRBTree(PhotoVideoItem item) {
            // Only count the item when the tree reports it was actually added, so inserting the
            // same item twice (same dateModified and id) does not inflate photoCount or
            // videoCount.
            if (rbTreeItems.insert(item)) {
                if (item.isPhoto) {
                    photoCount++;
                } else {
                    videoCount++;
                }
            }
        }

    }

    /**
     * Một ảnh/video trong MediaStore, sắp xếp theo thời gian sửa đổi giảm dần.
     */
    //Để implements Parcelable cần đầy đủ những hàm sau
    public static class PhotoVideoItem implements Comparable<PhotoVideoItem>, Parcelable {
        public long id;
        public String albumName;
        public String filePath;
        public long dateModified;
        public long duration;
        public boolean isPhoto = true;

        public PhotoVideoItem(long id, String albumName, String absoluteFilePath, long lastEditTime, long duration, boolean isPhoto) {
            this.id = id;
            this.albumName = albumName;
            this.filePath = absoluteFilePath;
            this.dateModified = lastEditTime;
            this.duration = duration;
            this.isPhoto = isPhoto;
        }

        /**
         * Same read order as the Parcel constructor; keep both in step with writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readLong();
            this.albumName = source.readString();
            this.filePath = source.readString();
            this.dateModified = source.readLong();
            this.isPhoto = source.readByte() != 0;
            this.duration = source.readLong();
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match readFromParcel and the Parcel constructor; isPhoto is
         * written as one byte, 1 for true and 0 for false.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(albumName);
            dest.writeString(filePath);
            dest.writeLong(dateModified);
            dest.writeByte(isPhoto ? (byte) 1 : (byte) 0);
            dest.writeLong(duration);
        }

        public static final Creator<PhotoVideoItem> CREATOR = new Creator<PhotoVideoItem>() {
            public PhotoVideoItem createFromParcel(Parcel source) {
                return new PhotoVideoItem(source);
            }

            public PhotoVideoItem[] newArray(int size) {
                return new PhotoVideoItem[size];
            }
        };

        @Override
        public int compareTo(@NonNull PhotoVideoItem o) {
            if (dateModified == o.dateModified) {
                // Ties on dateModified are broken by id so two different items with the same
                // timestamp stay distinct; the RBTree insert relies on this ordering to reject
                // duplicates.
                return Long.compare(o.id, id);
            } else {
                // Newest first: the operands are reversed so a larger dateModified sorts earlier;
                // equal timestamps fall back to the larger id first, so two distinct items never
                // compare as equal.
                return Long.compare(o.dateModified, dateModified);
            }
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: id, albumName, filePath,
         * dateModified, isPhoto byte, duration. Changing one side without the other will scramble
         * every field after the change.
         */
        protected PhotoVideoItem(Parcel in) {
            id = in.readLong();
            albumName = in.readString();
            filePath = in.readString();
            dateModified = in.readLong();
            isPhoto = in.readByte() != 0;
            duration = in.readLong();
        }
    }

}
