/*
 * Stand-in for libgame, the native cocos2d-x game (not rebuilt here). It implements the native
 * methods that the Java side declares and does nothing but log each call, its name and arguments,
 * through android.util.Log under the tag "game", so the calls can be read back.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "game");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into out, "null" for null. */
static void copyString(JNIEnv *env, jstring text, char *out, size_t size)
{
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	snprintf(out, size, "%s", chars ? chars : "null");
	if (chars) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
}

#define CODE_TEXT_CALLBACK(NAME) \
JNIEXPORT void JNICALL Java_com_lorronor_xiyouji_x_XGameSdkCallback_##NAME(JNIEnv *env, jclass cls, jint code, jstring msg) \
{ \
	char text[512], buf[640]; \
	copyString(env, msg, text, sizeof text); \
	snprintf(buf, sizeof buf, "%s %d %s", #NAME, (int)code, text); \
	logCall(env, buf); \
}

CODE_TEXT_CALLBACK(nativeInitResultCallback)
CODE_TEXT_CALLBACK(nativeLoginResultCallback)
CODE_TEXT_CALLBACK(nativeLogoutCallback)
CODE_TEXT_CALLBACK(nativeUserCenterCallback)

JNIEXPORT void JNICALL Java_com_lorronor_xiyouji_x_XGameSdkCallback_nativePayCallback(JNIEnv *env, jclass cls,
		jint code, jstring orderId, jstring productId, jlong timestamp, jstring receiptData, jint payType,
		jstring payDescription)
{
	char order[256], product[256], receipt[256], description[256], buf[1200];
	copyString(env, orderId, order, sizeof order);
	copyString(env, productId, product, sizeof product);
	copyString(env, receiptData, receipt, sizeof receipt);
	copyString(env, payDescription, description, sizeof description);
	snprintf(buf, sizeof buf, "nativePayCallback %d %s %s %lld %s %d %s", (int)code, order, product,
			(long long)timestamp, receipt, (int)payType, description);
	logCall(env, buf);
}

JNIEXPORT void JNICALL Java_com_lorronor_xiyouji_x_XGameSdkCallback_nativeSaveTransactionIdentifierToLogForBackup(
		JNIEnv *env, jclass cls, jstring serial)
{
	char text[256], buf[320];
	copyString(env, serial, text, sizeof text);
	snprintf(buf, sizeof buf, "nativeSaveTransactionIdentifierToLogForBackup %s", text);
	logCall(env, buf);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_LZCross_nativeCallBack(JNIEnv *env, jclass cls, jint state, jint got,
		jint total)
{
	char buf[128];
	snprintf(buf, sizeof buf, "nativeCallBack %d %d %d", (int)state, (int)got, (int)total);
	logCall(env, buf);
}
