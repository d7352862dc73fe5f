/*
 * Stand-in for the native library "encVizmato" that multimedia/utils/Utils loads (with
 * "utilsVizmato"). The real library decodes the app's hidden credentials; it is not rebuilt and
 * decodes nothing: nativeGetOrig answers an empty string, nativeGetNew an empty array.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_obnevex_multimedia_utils_Utils_nativeGetOrig(JNIEnv *env, jobject self, jbyteArray in)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL
Java_com_obnevex_multimedia_utils_Utils_nativeGetNew(JNIEnv *env, jobject self, jstring in)
{
    return (*env)->NewByteArray(env, 0);
}
