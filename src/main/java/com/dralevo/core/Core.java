/*
 * Bridges Java to the native library loaded when the class is first used: most members are native
 * entry points. The Java code adds a char-to-byte helper, a seeded placeholder waveform built on
 * the native CRC64, and init. init sets the log flag, calls the private initNative with the device
 * SDK level, logs the result and starts a background thread.
 */
package com.dralevo.core;

import android.content.Context;
import android.os.Build;

import com.dralevo.log.BZLogUtil;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbFileUtils;

public class Core {
    static {
        // If the native library cannot be loaded, the process ends here with status 0, so no
        // native method below is ever reached without it.
        try {
            System.loadLibrary("dralevo");
        } catch (UnsatisfiedLinkError e) {
            System.exit(0);
        }
    }

    static public byte[] charToByteArray(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    public native static byte[] encrypt(byte[] input);

    public native static byte[] encrypt2(byte[] input);

    public native static byte[] encrypt3(byte[] input);

    public native static byte[] decrypt(byte[] input);

    public native static byte[] decrypt2(byte[] input);

    public native static byte[] decrypt3(byte[] input);

    public native static byte[] decryptFile(String filePath);

    public native static byte[] decryptFile2(String filePath);

    public native static byte[] decryptFile3(String filePath);

    public native static String getBillingKey();

    public native static byte[] nbbHash(byte[] input);

    public native static byte[] nbbHashWithSeed(byte[] input, long seed);

    public native static String test(String text);

    public native static short CRC16(byte[] input);

    public native static byte CRC8(byte[] input);

    public native static int CRC32(byte[] input);

    public native static long CRC64(byte[] input);

    private native static int initNative(Context c, boolean testing, int sdkVersion);

    public native static byte[] byte2hex(byte[] input);

    public native static byte[] hex2byte(byte[] input);

    public native static String m(String channelSuffix, String channelCode);

    public native static byte[] w(String channelSuffix, String channelCode);

    public native static String s3(String mode, String placementKey);

    public native static String re(int id);

    /**
     * The waveform a ringtone's visualizer draws before any of its audio is at hand: 1024 signed
     * 8-bit samples of a few tones whose pitches and loudness are fixed by the CRC64 of
     * "source/title", so one ringtone always gets the same shape.
     */
    public static byte[] getRawAudioBytes(String source, String title) {
        // The seed, and so every random draw below, depends only on the two strings.
        long seed = CRC64((source + "/" + title).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.util.Random random = new java.util.Random(seed);
        int tones = 3;
        double[] frequencies = new double[tones];
        double[] amplitudes = new double[tones];
        for (int t = 0; t < tones; t++) {
            // Each tone completes 1 to 24 whole cycles across the 1024 samples, with a weight
            // between 0.2 and 1.0.
            frequencies[t] = 1 + random.nextInt(24);
            amplitudes[t] = 0.2 + random.nextDouble() * 0.8;
        }
        byte[] samples = new byte[1024];
        for (int i = 0; i < samples.length; i++) {
            double value = 0;
            double sum = 0;
            for (int t = 0; t < tones; t++) {
                value += amplitudes[t] * Math.sin(2 * Math.PI * frequencies[t] * i / samples.length);
                sum += amplitudes[t];
            }
            // Dividing by the summed weights keeps value/sum within -1..1, so the rounded sample
            // stays within -127..127 and fits a byte. Sample 0 is always 0, since every sine
            // starts at 0.
            samples[i] = (byte) Math.round(127 * value / sum);
        }
        return samples;
    }

    public static int init(final Context c, boolean testing) {
        int sdkInt = Build.VERSION.SDK_INT;
        BZLogUtil.setShowLog(testing);
        int r = initNative(c, testing, sdkInt);
        // NbbLog prints only after NbbLog.init(true), a switch separate from the BZLogUtil flag
        // set above.
        NbbLog.i("DraleVo", r + "");
        // This thread is not awaited, so the directory lookup may still be running when init
        // returns the native result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NbbFileUtils.getAppSpecificTopDir(c);
            }
        }).start();
        return r;
    }
}
