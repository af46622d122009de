package com.selbetix.bzmedia.utils;

/**
 * <pre>
 *     desc   : FFmpeg cmd
 *
 * </pre>
 */

public class FFmpegCMDUtil {


    /**
     * Switches FFmpeg command logging on or off for the whole process, not per command.
     */
    public native static int showLog(boolean showLog);
}
