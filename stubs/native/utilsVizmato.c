/*
 * Stand-in for the native library "utilsVizmato" that multimedia/utils/Utils loads (with
 * "encVizmato"). The real library is not rebuilt. initNative() does nothing; the expiry date
 * (day-month-year) is one already past, so Utils.isExpired() refuses.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_utils_Utils_initNative(JNIEnv *env, jobject self)
{
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_multimedia_utils_Utils_nativeGetExpiryDate(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "1-1-2000");
}
