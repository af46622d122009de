/*
 * Stand-in for the app's native MP3 encoder library "mp3lame" behind
 * com.dralevo.audiorecorder.lame.Encoder, which is not part of this repository. Each call is handed
 * on to Debian's LAME library (libmp3lame), which does the encoding; an int handle names one
 * encoder. The vendor voice processing (cherinboVOEProcess) is not reproduced: samples pass as they
 * are.
 */
#include <jni.h>
#include <stdlib.h>
#include <lame/lame.h>

#define MAX_ENCODERS 16
static lame_global_flags *encoders[MAX_ENCODERS];

static lame_global_flags *encoder(jint handle) {
    return handle >= 0 && handle < MAX_ENCODERS ? encoders[handle] : NULL;
}

static void set_tag(JNIEnv *env, jstring value, lame_global_flags *flags,
                    void (*setter)(lame_global_flags *, const char *)) {
    if (value != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        setter(flags, text);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
}

JNIEXPORT jint JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_init(
        JNIEnv *env, jclass cls, jint inSampleRate, jint channels, jint outSampleRate, jint bitrate,
        jint quality, jstring title, jstring artist, jstring album, jstring year, jstring comment) {
    for (jint handle = 0; handle < MAX_ENCODERS; handle++) {
        if (encoders[handle] == NULL) {
            lame_global_flags *flags = lame_init();
            if (flags == NULL) {
                return -1;
            }
            lame_set_in_samplerate(flags, inSampleRate);
            lame_set_num_channels(flags, channels);
            lame_set_out_samplerate(flags, outSampleRate);
            lame_set_brate(flags, bitrate);
            lame_set_quality(flags, quality);
            id3tag_init(flags);
            set_tag(env, title, flags, id3tag_set_title);
            set_tag(env, artist, flags, id3tag_set_artist);
            set_tag(env, album, flags, id3tag_set_album);
            set_tag(env, year, flags, id3tag_set_year);
            set_tag(env, comment, flags, id3tag_set_comment);
            if (lame_init_params(flags) < 0) {
                lame_close(flags);
                return -1;
            }
            encoders[handle] = flags;
            return handle;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_encode(
        JNIEnv *env, jclass cls, jint handle, jshortArray left, jshortArray right, jint samples,
        jbyteArray mp3) {
    lame_global_flags *flags = encoder(handle);
    if (flags == NULL) {
        return -1;
    }
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = lame_encode_buffer(flags, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return written;
}

JNIEXPORT jint JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_encodeBufferInterleaved(
        JNIEnv *env, jclass cls, jint handle, jshortArray pcm, jint samples, jbyteArray mp3) {
    lame_global_flags *flags = encoder(handle);
    if (flags == NULL) {
        return -1;
    }
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = lame_encode_buffer_interleaved(flags, in, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return written;
}

JNIEXPORT jint JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_flush(
        JNIEnv *env, jclass cls, jint handle, jbyteArray mp3) {
    lame_global_flags *flags = encoder(handle);
    if (flags == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, mp3);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = lame_encode_flush(flags, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_close(JNIEnv *env, jclass cls, jint handle) {
    lame_global_flags *flags = encoder(handle);
    if (flags != NULL) {
        lame_close(flags);
        encoders[handle] = NULL;
    }
}

/* Folds interleaved stereo samples to mono in place: sample i becomes the mean of pair i. */
JNIEXPORT void JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_cherinboStereo2Mono(
        JNIEnv *env, jclass cls, jint handle, jshortArray buffer, jint samples) {
    jshort *data = (*env)->GetShortArrayElements(env, buffer, NULL);
    for (jint i = 0; i < samples / 2; i++) {
        data[i] = (jshort) (((int) data[2 * i] + data[2 * i + 1]) / 2);
    }
    (*env)->ReleaseShortArrayElements(env, buffer, data, 0);
}

/* The vendor's voice processing is not part of this stand-in: the samples are left as they are. */
JNIEXPORT jint JNICALL Java_com_dralevo_audiorecorder_lame_Encoder_cherinboVOEProcess(
        JNIEnv *env, jclass cls, jint handle, jshortArray buffer, jint samples, jint count) {
    return 0;
}
