/*
 * Stand-in for the native library "shaderProvider" that multimedia/glrenderer/ShaderSource loads.
 * The real library holds the app's shader text, hidden from readers; it is not rebuilt here and no
 * text is put in its place: every index of both tables answers an empty string, so the GL code runs
 * against the host's no-op GL.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_glrenderer_ShaderSource_initNative(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_multimedia_glrenderer_ShaderSource_getShaderNative(JNIEnv *env, jclass cls,
                                                                   jint index, jboolean external)
{
    return (*env)->NewStringUTF(env, "");
}
