/*
 * Stand-in for libMediaApp, the app's native engine and renderer, which is not in this repository.
 * It exports every native method that the Java classes declare, records each call with its
 * arguments (printed on stdout and appended to the trace file named by ENGINE_TRACE, default
 * engine-trace.log) and returns plain values. It draws nothing and runs no engine.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t trace_lock = PTHREAD_MUTEX_INITIALIZER;

/* Argument kinds: 'i' int, 'z' boolean, 'j' long, 's' string, 'o' any other object. */
static void trace(JNIEnv *env, const char *name, const char *kinds, ...)
{
    char line[4096];
    size_t n = (size_t) snprintf(line, sizeof line, "ENGINE %s(", name);
    va_list args;
    va_start(args, kinds);
    for (const char *k = kinds; *k && n < sizeof line; ++k) {
        const char *sep = k == kinds ? "" : ", ";
        if (*k == 'i') {
            n += snprintf(line + n, sizeof line - n, "%s%d", sep, va_arg(args, int));
        } else if (*k == 'z') {
            n += snprintf(line + n, sizeof line - n, "%s%s", sep, va_arg(args, int) ? "true" : "false");
        } else if (*k == 'j') {
            n += snprintf(line + n, sizeof line - n, "%s%lld", sep, (long long) va_arg(args, jlong));
        } else if (*k == 's') {
            jstring s = va_arg(args, jstring);
            const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(line + n, sizeof line - n, "%s%s", sep, chars ? chars : "null");
            if (chars)
                (*env)->ReleaseStringUTFChars(env, s, chars);
        } else {
            n += snprintf(line + n, sizeof line - n, "%s%s", sep, va_arg(args, jobject) ? "object" : "null");
        }
    }
    va_end(args);
    if (n < sizeof line)
        snprintf(line + n, sizeof line - n, ")");

    pthread_mutex_lock(&trace_lock);
    printf("%s\n", line);
    fflush(stdout);
    const char *path = getenv("ENGINE_TRACE");
    FILE *file = fopen(path ? path : "engine-trace.log", "a");
    if (file) {
        fprintf(file, "%s\n", line);
        fclose(file);
    }
    pthread_mutex_unlock(&trace_lock);
}

#define APP(name) Java_com_belnevel_mediaapp_MediaAppApplication_##name
#define ACT(name) Java_com_belnevel_mediaapp_MainActivity_##name
#define VIDEO(name) Java_com_belnevel_mediaapp_VideoPlayerWithExoPlayer_##name
#define PAYMENT(name) Java_com_belnevel_mediaapp_PaymentCardInputWebView_##name
#define INPUT(name) Java_com_belnevel_symphony_TextInput_##name
#define EULA(name) Java_com_belnevel_mediaapp_EulaNativeCallback_##name
#define CAST(name) Java_com_belnevel_mediaapp_ChromeRemoteMediaClientNativeCallback_##name

/* MediaAppApplication */
JNIEXPORT void JNICALL APP(NativeEngineThreadFunc)(JNIEnv *env, jobject self) { trace(env, "NativeEngineThreadFunc", ""); }
JNIEXPORT void JNICALL APP(NativeOnCreate)(JNIEnv *env, jobject self, jint width, jint height, jstring packageId, jstring osVersion, jobject assets, jboolean drm) { trace(env, "Application.NativeOnCreate", "iissoz", width, height, packageId, osVersion, assets, drm); }
JNIEXPORT void JNICALL APP(NativeOnTrimMemory)(JNIEnv *env, jobject self, jstring message) { trace(env, "NativeOnTrimMemory", "s", message); }

/* MainActivity */
JNIEXPORT void JNICALL ACT(NativeOnConnectRemoteControlAudioService)(JNIEnv *env, jobject self) { trace(env, "NativeOnConnectRemoteControlAudioService", ""); }
JNIEXPORT void JNICALL ACT(NativeOnDisconnectRemoteControlAudioService)(JNIEnv *env, jobject self) { trace(env, "NativeOnDisconnectRemoteControlAudioService", ""); }
JNIEXPORT void JNICALL ACT(ReceivedNotification)(JNIEnv *env, jobject self, jstring channelId, jstring notificationTime, jstring startTime, jstring reminderIndex, jstring uiMessage) { trace(env, "ReceivedNotification", "sssss", channelId, notificationTime, startTime, reminderIndex, uiMessage); }
JNIEXPORT void JNICALL ACT(HandleUrl)(JNIEnv *env, jobject self, jstring url) { trace(env, "HandleUrl", "s", url); }
JNIEXPORT void JNICALL ACT(NativeOnCreate)(JNIEnv *env, jobject self, jobject assets, jboolean isTV, jboolean isBox, jstring authSessionId) { trace(env, "Activity.NativeOnCreate", "ozzs", assets, isTV, isBox, authSessionId); }
JNIEXPORT jboolean JNICALL ACT(NativeIsStbBuild)(JNIEnv *env, jobject self) { trace(env, "NativeIsStbBuild", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL ACT(NativeOnStart)(JNIEnv *env, jobject self) { trace(env, "NativeOnStart", ""); }
JNIEXPORT void JNICALL ACT(NativeOnRestart)(JNIEnv *env, jobject self) { trace(env, "NativeOnRestart", ""); }
JNIEXPORT void JNICALL ACT(NativeOnResume)(JNIEnv *env, jobject self) { trace(env, "NativeOnResume", ""); }
JNIEXPORT void JNICALL ACT(NativeOnPause)(JNIEnv *env, jobject self, jboolean isScreenOn) { trace(env, "NativeOnPause", "z", isScreenOn); }
JNIEXPORT void JNICALL ACT(NativeOnStop)(JNIEnv *env, jobject self) { trace(env, "NativeOnStop", ""); }
JNIEXPORT void JNICALL ACT(NativeOnDestroy)(JNIEnv *env, jobject self) { trace(env, "NativeOnDestroy", ""); }
JNIEXPORT void JNICALL ACT(NativeOnWindowFocusChanged)(JNIEnv *env, jobject self, jboolean hasFocus) { trace(env, "NativeOnWindowFocusChanged", "z", hasFocus); }
JNIEXPORT jboolean JNICALL ACT(NativeKeyDown)(JNIEnv *env, jobject self, jint keyCode, jint metaState, jint unicodeChar) { trace(env, "NativeKeyDown", "iii", keyCode, metaState, unicodeChar); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL ACT(NativeKeyUp)(JNIEnv *env, jobject self, jint keyCode, jint metaState, jint unicodeChar) { trace(env, "NativeKeyUp", "iii", keyCode, metaState, unicodeChar); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL ACT(NativeKeyMultiple)(JNIEnv *env, jobject self, jstring characters) { trace(env, "NativeKeyMultiple", "s", characters); return JNI_FALSE; }
JNIEXPORT void JNICALL ACT(NativeTouchDown)(JNIEnv *env, jobject self, jint id, jint x, jint y) { trace(env, "NativeTouchDown", "iii", id, x, y); }
JNIEXPORT void JNICALL ACT(NativeTouchUp)(JNIEnv *env, jobject self, jint id, jint x, jint y) { trace(env, "NativeTouchUp", "iii", id, x, y); }
JNIEXPORT void JNICALL ACT(NativeTouchCancel)(JNIEnv *env, jobject self, jint id) { trace(env, "NativeTouchCancel", "i", id); }
JNIEXPORT void JNICALL ACT(NativeTouchMove)(JNIEnv *env, jobject self, jint id, jint x, jint y) { trace(env, "NativeTouchMove", "iii", id, x, y); }
JNIEXPORT jstring JNICALL ACT(NativeGetLocalizedString)(JNIEnv *env, jobject self, jstring key) { trace(env, "NativeGetLocalizedString", "s", key); return key; }
JNIEXPORT void JNICALL ACT(NativeOnSurfaceCreated)(JNIEnv *env, jobject self, jobject surface) { trace(env, "NativeOnSurfaceCreated", "o", surface); }
JNIEXPORT void JNICALL ACT(NativeOnSurfaceChanged)(JNIEnv *env, jobject self, jobject surface, jint format, jint width, jint height) { trace(env, "NativeOnSurfaceChanged", "oiii", surface, format, width, height); }
JNIEXPORT void JNICALL ACT(NativeOnSurfaceDestroyed)(JNIEnv *env, jobject self, jobject surface) { trace(env, "NativeOnSurfaceDestroyed", "o", surface); }
JNIEXPORT void JNICALL ACT(NativeSetAdId)(JNIEnv *env, jobject self, jstring id) { trace(env, "NativeSetAdId", "s", id); }
JNIEXPORT void JNICALL ACT(NativeSetInstallReferrer)(JNIEnv *env, jobject self, jstring url) { trace(env, "NativeSetInstallReferrer", "s", url); }
JNIEXPORT void JNICALL ACT(NativeRefreshStartServiceToken)(JNIEnv *env, jobject self) { trace(env, "NativeRefreshStartServiceToken", ""); }
JNIEXPORT void JNICALL ACT(NativeConfigurationChanged)(JNIEnv *env, jobject self, jobject config) { trace(env, "NativeConfigurationChanged", "o", config); }

/* VideoPlayerWithExoPlayer */
JNIEXPORT void JNICALL VIDEO(OnMediaPlayerReleased)(JNIEnv *env, jobject self, jlong pointer) { trace(env, "OnMediaPlayerReleased", "j", pointer); }
JNIEXPORT void JNICALL VIDEO(OnCompletion)(JNIEnv *env, jobject self, jlong pointer) { trace(env, "OnCompletion", "j", pointer); }
JNIEXPORT void JNICALL VIDEO(OnPrepared)(JNIEnv *env, jobject self, jlong pointer) { trace(env, "OnPrepared", "j", pointer); }
JNIEXPORT void JNICALL VIDEO(OnVideoSizeChanged)(JNIEnv *env, jobject self, jlong pointer, jint width, jint height) { trace(env, "OnVideoSizeChanged", "jii", pointer, width, height); }
JNIEXPORT void JNICALL VIDEO(OnBufferChanged)(JNIEnv *env, jobject self, jlong pointer) { trace(env, "OnBufferChanged", "j", pointer); }
JNIEXPORT void JNICALL VIDEO(OnError)(JNIEnv *env, jobject self, jlong pointer, jint what, jint extra) { trace(env, "OnError", "jii", pointer, what, extra); }
JNIEXPORT void JNICALL VIDEO(OnSeekComplete)(JNIEnv *env, jobject self, jlong pointer) { trace(env, "OnSeekComplete", "j", pointer); }

/* PaymentCardInputWebView */
JNIEXPORT void JNICALL PAYMENT(onSendMessageNative)(JNIEnv *env, jobject self, jstring content) { trace(env, "onSendMessageNative", "s", content); }

/* TextInput */
JNIEXPORT void JNICALL INPUT(onFocusChangeNative)(JNIEnv *env, jobject self, jboolean focused) { trace(env, "onFocusChangeNative", "z", focused); }
JNIEXPORT void JNICALL INPUT(onEnterKeyNative)(JNIEnv *env, jobject self) { trace(env, "onEnterKeyNative", ""); }
JNIEXPORT void JNICALL INPUT(onAfterTextChangedNative)(JNIEnv *env, jobject self) { trace(env, "onAfterTextChangedNative", ""); }
JNIEXPORT void JNICALL INPUT(onKeyboardBackNative)(JNIEnv *env, jobject self) { trace(env, "onKeyboardBackNative", ""); }
JNIEXPORT jstring JNICALL INPUT(onFormatTextNative)(JNIEnv *env, jobject self, jstring text) { trace(env, "onFormatTextNative", "s", text); return NULL; }

/* EulaNativeCallback */
JNIEXPORT void JNICALL EULA(onEulaAgreeNative)(JNIEnv *env, jobject self) { trace(env, "onEulaAgreeNative", ""); }
JNIEXPORT void JNICALL EULA(onEulaCancelNative)(JNIEnv *env, jobject self) { trace(env, "onEulaCancelNative", ""); }

/* ChromeRemoteMediaClientNativeCallback */
JNIEXPORT void JNICALL CAST(onStartVideoFailedNative)(JNIEnv *env, jobject self) { trace(env, "onStartVideoFailedNative", ""); }
JNIEXPORT void JNICALL CAST(onStartVideoSuccessedNative)(JNIEnv *env, jobject self, jlong videoDuration) { trace(env, "onStartVideoSuccessedNative", "j", videoDuration); }
JNIEXPORT void JNICALL CAST(onUpdatePlayerStateNative)(JNIEnv *env, jobject self, jint playerState) { trace(env, "onUpdatePlayerStateNative", "i", playerState); }
