/*
 * Stand-in for the native engine liblove.so (the engine is not part of this build). Every native
 * method of SleipnerJni, GameJni, AppsFlyerJni and BraderoJni appends one line with its name and
 * arguments (object arguments by class name, ServiceParameter arrays entry by entry) to the file
 * named by the environment variable SLP3_JNI_LOG, else to stderr. It calls nothing back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void line(const char *fmt, ...)
{
	char buf[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	const char *path = getenv("SLP3_JNI_LOG");
	FILE *f = path ? fopen(path, "a") : NULL;
	fprintf(f ? f : stderr, "%s\n", buf);
	if (f)
		fclose(f);
}

/* Copies a Java string, or "null", into buf. */
static const char *str(JNIEnv *e, jstring s, char *buf, size_t n)
{
	if (!s) {
		snprintf(buf, n, "null");
		return buf;
	}
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	snprintf(buf, n, "%s", c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return buf;
}

/* The class name of an object argument, or "null". */
static const char *cls(JNIEnv *e, jobject o, char *buf, size_t n)
{
	if (!o)
		return str(e, NULL, buf, n);
	jclass c = (*e)->GetObjectClass(e, o);
	jmethodID getName = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, c), "getName", "()Ljava/lang/String;");
	return str(e, (jstring)(*e)->CallObjectMethod(e, c, getName), buf, n);
}

/* ServiceParameter[] as "{type,name,valueStr,valueNum} ...". */
static const char *params(JNIEnv *e, jobjectArray a, char *buf, size_t n)
{
	if (!a)
		return str(e, NULL, buf, n);
	buf[0] = '\0';
	jsize count = (*e)->GetArrayLength(e, a);
	for (jsize i = 0; i < count; i++) {
		jobject p = (*e)->GetObjectArrayElement(e, a, i);
		jclass c = (*e)->GetObjectClass(e, p);
		char name[512], value[1024];
		size_t used = strlen(buf);
		snprintf(buf + used, n - used, "%s{%d,%s,%s,%g}", i ? " " : "",
			(*e)->GetIntField(e, p, (*e)->GetFieldID(e, c, "type", "I")),
			str(e, (jstring)(*e)->GetObjectField(e, p, (*e)->GetFieldID(e, c, "name", "Ljava/lang/String;")), name, sizeof name),
			str(e, (jstring)(*e)->GetObjectField(e, p, (*e)->GetFieldID(e, c, "valueStr", "Ljava/lang/String;")), value, sizeof value),
			(*e)->GetDoubleField(e, p, (*e)->GetFieldID(e, c, "valueNum", "D")));
	}
	return buf;
}

#define SJ(m) JNIEXPORT void JNICALL Java_com_selrorio_slp3_SleipnerJni_##m
#define NOARGS(m) SJ(m)(JNIEnv *e, jclass k) { line("SleipnerJni." #m); }
#define XY(m) SJ(m)(JNIEnv *e, jclass k, jfloat x, jfloat y) { line("SleipnerJni." #m " %g %g", x, y); }
#define PINCH(m) SJ(m)(JNIEnv *e, jclass k, jfloat fx, jfloat fy, jfloat vx, jfloat vy, jfloat scale) \
	{ line("SleipnerJni." #m " %g %g %g %g %g", fx, fy, vx, vy, scale); }
#define INTS(m) SJ(m)(JNIEnv *e, jclass k, jint a, jint b) { line("SleipnerJni." #m " %d %d", a, b); }

INTS(onInitView)
INTS(onResizeView)
NOARGS(onStep)
XY(onSingleTapGesture)
XY(onDoubleTapGesture)
XY(onLongPressGesture)
PINCH(onPinchGestureBegin)
PINCH(onPinchGestureMove)
PINCH(onPinchGestureEnd)
SJ(onScrollGesture)(JNIEnv *e, jclass k, jfloat sx, jfloat sy, jfloat ex, jfloat ey, jfloat vx, jfloat vy, jint state)
{
	line("SleipnerJni.onScrollGesture %g %g %g %g %g %g %d", sx, sy, ex, ey, vx, vy, state);
}
SJ(onSwipeGesture)(JNIEnv *e, jclass k, jint direction, jfloat x, jfloat y, jint fingers)
{
	line("SleipnerJni.onSwipeGesture %d %g %g %d", direction, x, y, fingers);
}
INTS(onKeyDown)
INTS(onKeyUp)
SJ(onTouchEvent)(JNIEnv *e, jclass k, jint device, jint pointer, jint action, jfloat x, jfloat y, jfloat pressure)
{
	line("SleipnerJni.onTouchEvent %d %d %d %g %g %g", device, pointer, action, x, y, pressure);
}
XY(onTwoFingerScrollGestureBegin)
SJ(onTwoFingerScrollGestureMove)(JNIEnv *e, jclass k, jfloat x, jfloat y, jfloat vx, jfloat vy)
{
	line("SleipnerJni.onTwoFingerScrollGestureMove %g %g %g %g", x, y, vx, vy);
}
XY(onTwoFingerScrollGestureEnd)
NOARGS(onActivityRestart)
NOARGS(onActivityStart)
NOARGS(onActivityResume)
NOARGS(onActivityPause)
NOARGS(onActivityStop)
NOARGS(onBackPressed)
NOARGS(onActivityDestroy)
SJ(onActivityLowMemory)(JNIEnv *e, jclass k, jint level) { line("SleipnerJni.onActivityLowMemory %d", level); }
SJ(onKeyboardCharacter)(JNIEnv *e, jclass k, jint c) { line("SleipnerJni.onKeyboardCharacter %d", c); }

JNIEXPORT void JNICALL Java_com_selrorio_slp3_love_GameJni_onActivityCreated(JNIEnv *e, jclass k, jobject activity)
{
	char b[256];
	line("GameJni.onActivityCreated %s", cls(e, activity, b, sizeof b));
}

#define AF(m) JNIEXPORT void JNICALL Java_com_selrorio_slp3_sdk_AppsFlyerJni_##m
#define AF_PARAMS(m) AF(m)(JNIEnv *e, jclass k, jobjectArray a) \
	{ char b[3072]; line("AppsFlyerJni." #m " %s", params(e, a, b, sizeof b)); }
#define AF_ERROR(m) AF(m)(JNIEnv *e, jclass k, jstring s) \
	{ char b[1024]; line("AppsFlyerJni." #m " %s", str(e, s, b, sizeof b)); }

AF(onAppsFlyerCreated)(JNIEnv *e, jclass k, jobject af)
{
	char b[256];
	line("AppsFlyerJni.onAppsFlyerCreated %s", cls(e, af, b, sizeof b));
}
AF_PARAMS(onInstallConversionDataLoaded)
AF_ERROR(onInstallConversionFailure)
AF_PARAMS(onAppOpenAttribution)
AF_ERROR(onAttributionFailure)

JNIEXPORT void JNICALL Java_com_selrorio_slp3_sdk_BraderoJni_onBraderoCreated(JNIEnv *e, jclass k, jobject gh)
{
	char b[256];
	line("BraderoJni.onBraderoCreated %s", cls(e, gh, b, sizeof b));
}
