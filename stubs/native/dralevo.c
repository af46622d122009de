/*
 * Stand-in for the native library "dralevo" behind com.dralevo.core.Core, which is not part of
 * this repository. It implements only the natives the app calls: initNative, the CRC32 and CRC64
 * checksums (computed for real) and getBillingKey, which answers that there is no key. The
 * library's hidden strings and keys are not reproduced: nothing here decodes or returns them.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jint JNICALL Java_com_dralevo_core_Core_initNative(JNIEnv *env, jclass cls, jobject context,
                                                             jboolean testing, jint sdk) {
    return 0;
}

/* CRC-32 (IEEE 802.3, reflected, as zlib and java.util.zip.CRC32 compute it). */
JNIEXPORT jint JNICALL Java_com_dralevo_core_Core_CRC32(JNIEnv *env, jclass cls, jbyteArray input) {
    jsize length = (*env)->GetArrayLength(env, input);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    uint32_t crc = 0xFFFFFFFFu;
    for (jsize i = 0; i < length; i++) {
        crc ^= (uint8_t) bytes[i];
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1u)));
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return (jint) ~crc;
}

/* CRC-64 (ECMA-182 polynomial, most significant bit first, zero start), as com.dralevo.util.NbbCRC. */
JNIEXPORT jlong JNICALL Java_com_dralevo_core_Core_CRC64(JNIEnv *env, jclass cls, jbyteArray input) {
    jsize length = (*env)->GetArrayLength(env, input);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    uint64_t crc = 0;
    for (jsize i = 0; i < length; i++) {
        crc ^= (uint64_t) (uint8_t) bytes[i] << 56;
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 0x8000000000000000ull) ? (crc << 1) ^ 0x42F0E1EBA9EA3693ull : crc << 1;
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return (jlong) crc;
}

/* The billing key is not part of this repository: the answer is an empty key. */
JNIEXPORT jstring JNICALL Java_com_dralevo_core_Core_getBillingKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
