/*
 * Stand-in for the native library of the media SDK behind com.selbetix.bzmedia (loaded by the
 * BZMedia facade), which is not part of this repository and is not rebuilt here. It holds only
 * the natives the app's classes call: VideoRecorder, ExternalTextureProgram and CropTextureUtil.
 * Nothing is drawn or encoded: the recorder creates its output file and counts the frames it is
 * handed; the GL programs keep their handles and pass the texture they get through unchanged.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>

typedef struct {
    int stop;
    long frames;
} Recorder;

JNIEXPORT jlong JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_initVideoRecorder(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Recorder));
}

JNIEXPORT jlong JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_addYUV420Data(JNIEnv *env, jobject self,
        jlong handle, jbyteArray src, jlong timestamp) {
    Recorder *recorder = (Recorder *) (intptr_t) handle;
    if (recorder == NULL || recorder->stop) return -1;
    return ++recorder->frames;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_updateTexture(JNIEnv *env, jobject self,
        jlong handle, jint textureId, jlong timestamp) {
    Recorder *recorder = (Recorder *) (intptr_t) handle;
    if (recorder == NULL || recorder->stop) return -1;
    recorder->frames++;
    return 0;
}

/* Creates (empties) the output file named by the params' getOutputPath(). */
JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_startRecord(JNIEnv *env, jobject self,
        jlong handle, jobject params) {
    Recorder *recorder = (Recorder *) (intptr_t) handle;
    if (recorder == NULL || params == NULL) return -1;
    jclass cls = (*env)->GetObjectClass(env, params);
    jmethodID getter = (*env)->GetMethodID(env, cls, "getOutputPath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, params, getter);
    if (path == NULL) return -1;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(chars, "wb");
    (*env)->ReleaseStringUTFChars(env, path, chars);
    if (file == NULL) return -1;
    fclose(file);
    recorder->stop = 0;
    recorder->frames = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_stopRecord(JNIEnv *env, jobject self, jlong handle) {
    return handle != 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_setStopRecordFlag(JNIEnv *env, jobject self, jlong handle) {
    Recorder *recorder = (Recorder *) (intptr_t) handle;
    if (recorder == NULL) return -1;
    recorder->stop = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_selbetix_bzmedia_recorder_VideoRecorder_releaseRecorder(JNIEnv *env, jobject self, jlong handle) {
    free((void *) (intptr_t) handle);
}

typedef struct {
    int rotation;
    int flipVertical;
    int flipHorizontal;
} Program;

JNIEXPORT jlong JNICALL Java_com_selbetix_bzmedia_opengl_ExternalTextureProgram_initNative(JNIEnv *env, jclass cls,
        jboolean flipVertical, jboolean flipHorizontal) {
    Program *program = calloc(1, sizeof(Program));
    program->flipVertical = flipVertical;
    program->flipHorizontal = flipHorizontal;
    return (jlong) (intptr_t) program;
}

/* No GL texture is made: the SurfaceTexture the caller builds on it gets texture name 0. */
JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_ExternalTextureProgram_initGlResource(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_ExternalTextureProgram_onDrawFrame(JNIEnv *env, jclass cls, jlong handle) {
    return handle != 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_ExternalTextureProgram_setVideoRotation(JNIEnv *env, jclass cls,
        jlong handle, jint rotation) {
    Program *program = (Program *) (intptr_t) handle;
    if (program == NULL) return -1;
    program->rotation = rotation;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_ExternalTextureProgram_setFlip(JNIEnv *env, jclass cls,
        jlong handle, jboolean flipVertical, jboolean flipHorizontal) {
    Program *program = (Program *) (intptr_t) handle;
    if (program == NULL) return -1;
    program->flipVertical = flipVertical;
    program->flipHorizontal = flipHorizontal;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_ExternalTextureProgram_releaseGlResource(JNIEnv *env, jclass cls, jlong handle) {
    free((void *) (intptr_t) handle);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_selbetix_bzmedia_opengl_CropTextureUtil_initCropTexture(JNIEnv *env, jclass cls, jboolean square) {
    return (jlong) (intptr_t) calloc(1, sizeof(Program));
}

/* Not cropped: the input texture is handed back. */
JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_CropTextureUtil_cropTexture(JNIEnv *env, jclass cls, jlong handle,
        jint textureIn, jint srcWidth, jint srcHeight, jint top, jint left, jint dstWidth, jint dstHeight) {
    return textureIn;
}

JNIEXPORT jint JNICALL Java_com_selbetix_bzmedia_opengl_CropTextureUtil_cropTextureRelease(JNIEnv *env, jclass cls, jlong handle) {
    free((void *) (intptr_t) handle);
    return 0;
}
