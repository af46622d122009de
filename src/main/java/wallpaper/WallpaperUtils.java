/*
 * Runs wallpaper work away from the main thread. It clears the system wallpaper, copies a
 * wallpaper file into the app-specific directory, or clears and then opens the live wallpaper
 * picker for this app's service. The clear and live-wallpaper operations each check a static
 * in-progress flag on the calling thread and run on a new single-thread executor. Each clears its
 * flag once WallpaperManager.clear has finished, then posts the callback to the main looper. The
 * file copy runs on a plain thread and reports through LiveData.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.livewallpaper.ToolXLiveWallpaperService;
import com.dralevo.util.NbbFileUtils;

import toast.ToastMaker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperUtils {
    /**
     * Set before the task is submitted and cleared in finally, so a second call made while clear
     * runs gets a toast and returns.
     */
    private static boolean clearWallpaperInProgress;
    // This protects against spamming wallpaper setting.
    private static boolean liveWallpaperInProgress;

    public static void clearWallpaper(final Context context, final Runnable callback) {
        // Check for in progress here instead of in the singular thread.
        if (clearWallpaperInProgress) {
            ToastMaker.makeText(context, R.string.clear_wallpaper_setting_is_already_in_process, Toast.LENGTH_SHORT).show();
            return;
        }

        clearWallpaperInProgress = true;
        // A new executor is created for each call. The shutdown below lets the one queued task
        // finish and then lets the thread end.
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    wallpaperManager.clear();
                } catch (IOException e) {
                    // The failure is only printed, and the callback is still posted.
                    e.printStackTrace();
                } finally {
                    clearWallpaperInProgress = false;
                }

                // Posting to the main looper lets the callback touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        runCallback(callback);
                    }
                });
            }
        });

        executor.shutdown();
    }

    /**
     * A null callback is allowed and skipped.
     */
    private static void runCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * @param context context used to resolve the target directory and file name
     * @param wallpaperPath path of the wallpaper file to copy
     * @return a LiveData representing whether the wallpaper was copied
     */
    public static LiveData<Boolean> copyWallpaperFile(Context context, String wallpaperPath) {
        // This code only ever posts true, once the copy call returns. postValue is used because
        // the value is set from a worker thread.
        final MutableLiveData<Boolean> copiedAndPrimed = new MutableLiveData<>();

        final String savePath = new File(NbbFileUtils.getAppSpecificTopDir(context),
                context.getString(R.string.home_wallpaper_file_name)).getAbsolutePath();

        Runnable copyWallpaper = () ->
                copyFileAndPost(context, wallpaperPath, savePath, copiedAndPrimed);

        // A new thread is started for each call, and there is no in-progress guard here.
        new Thread(copyWallpaper).start();

        return copiedAndPrimed;
    }

    private static void copyFileAndPost(Context context,
                                        String wallpaperPath,
                                        String path,
                                        MutableLiveData<Boolean> copiedAndPrimed) {
        NbbFileUtils.nbbCopyFile(context, new File(wallpaperPath), path);
        copiedAndPrimed.postValue(true);
    }

    public static void setLiveWallpaper(final Context context, final Runnable callback) {

        // Check for in progress here instead of in the singular thread.
        if (liveWallpaperInProgress) {
            ToastMaker.makeText(context, R.string.wallpaper_setting_is_already_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }

        liveWallpaperInProgress = true;
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    wallpaperManager.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The flag is cleared right after clear, before the wait below, so a new call
                    // is accepted during that wait.
                    liveWallpaperInProgress = false;
                }
                try {
                    // Waits 2000 ms before the picker is opened. An interrupt ends the wait early,
                    // and the work carries on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs before any picker activity is started.
                        runCallback(callback);

                        try {
                            // First tries the preview for this app's own live wallpaper service.
                            // If nothing handles that, it falls back to the general live wallpaper
                            // chooser, and if that is missing too, a toast is shown. NEW_TASK is
                            // added because the context may not be an activity.
                            Intent intent =
                                    new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                                            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                                    new ComponentName(context, ToolXLiveWallpaperService.class))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            try {
                                context.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (ActivityNotFoundException e2) {
                                ToastMaker.makeText(context, R.string.error_wallpaper_chooser, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        executor.shutdown();
    }

}
