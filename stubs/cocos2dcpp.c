/* Stand-in for libcocos2dcpp, the native game: it logs each volume that the activity reports. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_evnetia_ahbird_FlappyPig_onVoiceChanged(JNIEnv *env, jclass clazz, jshort volume)
{
    char text[8];
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    snprintf(text, sizeof text, "%d", volume);
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, text));
}
