/*
 * Stand-in for libTdxPadCore, the app's native core. The real core is a
 * renderer and trading engine that is not rebuilt here; this plain stand-in
 * draws nothing and lets the app's Java code run. It keeps what the app hands
 * it and answers only from that:
 * - default files (JniRedirectFile); JniFirstRun is true while it holds none;
 * - a toolbar of nine buttons, 100 px wide, numbered 1 to 9 from x = 0: a touch
 *   that ends on button n asks for page n, one past them asks for none (0);
 *   nativeOpenUrl gives the page asked for once, then 0;
 * - typed text: while a login is open the customer number, then the password
 *   (an empty text is refused), else its page address (nativeGetUrl);
 * - a login completes through a message posted on the activity's handler and
 *   handed back by nativeHandleOnMessage, which then calls JyLoginSuc().
 * Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_RenbeTec_MainFrame_##name
#define MSG_LOGIN 1
#define BUTTONS 9
#define BUTTON_WIDTH 100

struct file { char *name; jbyte *data; jint size; struct file *next; };

static struct {
	jobject handler;
	jboolean landscape, active, loginOpen, loggedIn;
	jint touchIndex, touchId, page;
	jfloat touchX, touchY;
	struct file *files;
	char *url, *khh, *mm;
} core;

static char *copy(JNIEnv *env, jstring s) {
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return r;
}

static void set(char **field, char *value) {
	free(*field);
	*field = value;
}

static jstring string(JNIEnv *env, const char *s) {
	return (*env)->NewStringUTF(env, s ? s : "");
}

/* starting and stopping both leave the core empty */
static void reset(JNIEnv *env) {
	if (core.handler)
		(*env)->DeleteGlobalRef(env, core.handler);
	while (core.files) {
		struct file *f = core.files;
		core.files = f->next;
		free(f->name);
		free(f->data);
		free(f);
	}
	free(core.url);
	free(core.khh);
	free(core.mm);
	memset(&core, 0, sizeof core);
}

JNIEXPORT void JNICALL Java_com_RenbeTec_App_JniInitalize(JNIEnv *env, jobject app) { reset(env); }

JNIEXPORT void JNICALL Java_com_RenbeTec_App_JniFinalize(JNIEnv *env, jobject app) { reset(env); }

JNI(void, nativeHandleOnCreate)(JNIEnv *env, jobject thiz, jobject handler, jboolean landscape) {
	if (core.handler)
		(*env)->DeleteGlobalRef(env, core.handler);
	core.handler = (*env)->NewGlobalRef(env, handler);
	core.landscape = landscape;
}

JNI(jboolean, nativeHandleOnDestroy)(JNIEnv *env, jobject thiz) {
	reset(env);
	return JNI_TRUE;
}

JNI(void, nativeSetActive)(JNIEnv *env, jobject thiz, jboolean active) { core.active = active; }

JNI(void, nativeHandleOnRotation)(JNIEnv *env, jobject thiz, jboolean landscape) { core.landscape = landscape; }

JNI(jboolean, nativeHandleTouchInfo)(JNIEnv *env, jobject thiz, jint index, jint id, jfloat x, jfloat y) {
	core.touchIndex = index;
	core.touchId = id;
	core.touchX = x;
	core.touchY = y;
	return JNI_TRUE;
}

JNI(jboolean, nativeHandleTouch)(JNIEnv *env, jobject thiz, jint action, jint count, jfloat x, jfloat y) {
	if (action == 1) /* MotionEvent.ACTION_UP */
		core.page = x < BUTTONS * BUTTON_WIDTH ? (jint) x / BUTTON_WIDTH + 1 : 0;
	return JNI_TRUE;
}

JNI(jint, nativeOpenUrl)(JNIEnv *env, jobject thiz) {
	jint page = core.page;
	core.page = 0;
	return page;
}

JNI(jboolean, nativeHandleKeyDown)(JNIEnv *env, jobject thiz, jint keyCode, jobject event) { return JNI_FALSE; }

JNI(jboolean, nativeHandleKeyUp)(JNIEnv *env, jobject thiz, jint keyCode, jobject event) { return JNI_FALSE; }

JNI(jboolean, nativeHandleKeyMultiple)(JNIEnv *env, jobject thiz, jstring text) {
	if (!text)
		return JNI_FALSE;
	char *s = copy(env, text);
	if (!core.loginOpen) {
		set(&core.url, s);
		return JNI_TRUE;
	}
	if (!*s) {
		free(s);
		return JNI_FALSE;
	}
	if (!core.khh) {
		core.khh = s;
		return JNI_TRUE;
	}
	core.mm = s;
	core.loginOpen = JNI_FALSE;
	if (core.handler) {
		jclass c = (*env)->GetObjectClass(env, core.handler);
		(*env)->CallBooleanMethod(env, core.handler,
				(*env)->GetMethodID(env, c, "sendEmptyMessage", "(I)Z"), MSG_LOGIN);
	}
	return JNI_TRUE;
}

JNI(void, nativeHandleOnMessage)(JNIEnv *env, jobject thiz, jint what, jint arg1, jint arg2, jobject obj) {
	if (what != MSG_LOGIN || !core.mm)
		return;
	core.loggedIn = JNI_TRUE;
	jclass c = (*env)->GetObjectClass(env, thiz);
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "JyLoginSuc", "()V"));
}

JNI(jboolean, JniFirstRun)(JNIEnv *env, jobject thiz) { return core.files == NULL; }

JNI(void, JniRedirectFile)(JNIEnv *env, jobject thiz, jstring name, jbyteArray buf, jint size) {
	struct file *f = malloc(sizeof *f);
	f->name = copy(env, name);
	f->size = size;
	f->data = malloc(size ? size : 1);
	(*env)->GetByteArrayRegion(env, buf, 0, size, f->data);
	f->next = core.files;
	core.files = f;
}

JNI(void, nativeLoginJy)(JNIEnv *env, jobject thiz) {
	set(&core.khh, NULL);
	set(&core.mm, NULL);
	core.loggedIn = JNI_FALSE;
	core.loginOpen = JNI_TRUE;
}

JNI(void, nativeclosexgzx)(JNIEnv *env, jobject thiz) { set(&core.url, NULL); }

JNI(jstring, nativeGetUrl)(JNIEnv *env, jobject thiz) { return string(env, core.url); }

JNI(jstring, nativeGetKhh)(JNIEnv *env, jobject thiz) { return string(env, core.loggedIn ? core.khh : NULL); }

JNI(jstring, nativeGetMm)(JNIEnv *env, jobject thiz) { return string(env, core.loggedIn ? core.mm : NULL); }

/* the customer number in standard, padded Base64 */
JNI(jstring, nativeGetBase64Khh)(JNIEnv *env, jobject thiz) {
	static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	const unsigned char *in = (const unsigned char *) (core.loggedIn ? core.khh : "");
	size_t n = strlen((const char *) in), i;
	char *out = malloc(4 * ((n + 2) / 3) + 1), *o = out;
	for (i = 0; i < n; i += 3) {
		unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
		*o++ = digits[v >> 18 & 63];
		*o++ = digits[v >> 12 & 63];
		*o++ = i + 1 < n ? digits[v >> 6 & 63] : '=';
		*o++ = i + 2 < n ? digits[v & 63] : '=';
	}
	*o = 0;
	jstring r = string(env, out);
	free(out);
	return r;
}
