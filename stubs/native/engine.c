/*
 * Stand-in for the game engine's native library (libengine). The engine itself is not part of
 * this repository; this plain JNI library implements every native method of com.engine.NativeContext
 * and logs each call with its arguments through android.util.Log (tag "Engine"), so that a device's
 * log or a Robolectric run shows what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
	char message[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"),
			(*env)->NewStringUTF(env, message));
}

/* copies a Java string into buffer; "null" for a null reference */
static const char *text(JNIEnv *env, jstring value, char *buffer, size_t size)
{
	if (value == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buffer;
}

JNIEXPORT void JNICALL Java_com_engine_NativeContext_onCreate(JNIEnv *env, jobject self, jobject assetManager,
		jobject info, jint sdkVersion, jstring packageCodePath, jstring cachePath, jstring externalCachePath,
		jstring filesPath, jstring language, jint orientation, jboolean flag, jstring versionName)
{
	char code[512], cache[512], externalCache[512], files[512], lang[32], version[64];
	logCall(env, "onCreate assets=%s sdk=%d packageCodePath=%s cachePath=%s externalCachePath=%s filesPath=%s"
			" language=%s orientation=%d flag=%s versionName=%s",
			assetManager != NULL ? "yes" : "no", sdkVersion, text(env, packageCodePath, code, sizeof code),
			text(env, cachePath, cache, sizeof cache), text(env, externalCachePath, externalCache, sizeof externalCache),
			text(env, filesPath, files, sizeof files), text(env, language, lang, sizeof lang), orientation,
			flag ? "true" : "false", text(env, versionName, version, sizeof version));

	jclass infoClass = (*env)->GetObjectClass(env, info);
	char model[128], manufacturer[128];
	logCall(env, "AndroidInfo width=%d height=%d density=%.2f model=%s manufacturer=%s",
			(*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "mScreenWidth", "I")),
			(*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "mScreenHeight", "I")),
			(double) (*env)->GetFloatField(env, info, (*env)->GetFieldID(env, infoClass, "mDensity", "F")),
			text(env, (*env)->GetObjectField(env, info,
					(*env)->GetFieldID(env, infoClass, "mModel", "Ljava/lang/String;")), model, sizeof model),
			text(env, (*env)->GetObjectField(env, info,
					(*env)->GetFieldID(env, infoClass, "mManufacturer", "Ljava/lang/String;")), manufacturer,
					sizeof manufacturer));
}

#define NO_ARGUMENTS(name) \
	JNIEXPORT void JNICALL Java_com_engine_NativeContext_##name(JNIEnv *env, jobject self) \
	{ \
		logCall(env, #name); \
	}

NO_ARGUMENTS(onStart)
NO_ARGUMENTS(onResume)
NO_ARGUMENTS(onPause)
NO_ARGUMENTS(onStop)
NO_ARGUMENTS(onDestroy)
NO_ARGUMENTS(onBackPressed)
NO_ARGUMENTS(onMemoryWarning)
NO_ARGUMENTS(OnDonePressed)
NO_ARGUMENTS(onSurfaceCreated)
NO_ARGUMENTS(onDrawFrame)

JNIEXPORT void JNICALL Java_com_engine_NativeContext_onOrientationChanged(JNIEnv *env, jobject self, jint orientation)
{
	logCall(env, "onOrientationChanged %d", orientation);
}

JNIEXPORT void JNICALL Java_com_engine_NativeContext_OnEditTextChanged(JNIEnv *env, jobject self, jstring value)
{
	char buffer[1024];
	logCall(env, "OnEditTextChanged %s", text(env, value, buffer, sizeof buffer));
}

JNIEXPORT void JNICALL Java_com_engine_NativeContext_onPurchaseStatus(JNIEnv *env, jobject self, jboolean purchased)
{
	logCall(env, "onPurchaseStatus %s", purchased ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_engine_NativeContext_onSurfaceChanged(JNIEnv *env, jobject self, jint width,
		jint height)
{
	logCall(env, "onSurfaceChanged %d %d", width, height);
}
