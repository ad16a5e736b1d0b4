/*
 * Stand-in for the game's native side (libjgxkzpay), a host this project doesn't have.
 * setJavaObject keeps the pay center; nativeOnPayDone prints each finished purchase on one
 * line (through System.out) and then, as a game does once it has handled an order, calls
 * finishPurchase(orderid) on the kept pay center.
 */
#include <jni.h>
#include <stdio.h>

static jobject payCenter = NULL;

static const char *chars(JNIEnv *env, jstring str)
{
	return str == NULL ? "" : (*env)->GetStringUTFChars(env, str, NULL);
}

static void release(JNIEnv *env, jstring str, const char *utf)
{
	if (str != NULL)
		(*env)->ReleaseStringUTFChars(env, str, utf);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_paycenter_KZPayCenter_setJavaObject(JNIEnv *env, jobject obj)
{
	if (payCenter != NULL)
		(*env)->DeleteGlobalRef(env, payCenter);
	payCenter = (*env)->NewGlobalRef(env, obj);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_paycenter_KZPayCenter_nativeOnPayDone(JNIEnv *env, jobject obj,
		jint status, jstring productid, jstring orderid, jstring userData)
{
	char line[1024];
	const char *product = chars(env, productid);
	const char *order = chars(env, orderid);
	const char *user = chars(env, userData);
	snprintf(line, sizeof line, "game: pay done status=%d productid=%s orderid=%s userData=%s",
			(int) status, product, order, user);
	release(env, productid, product);
	release(env, orderid, order);
	release(env, userData, user);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
			"println", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));

	if (payCenter != NULL)
		(*env)->CallVoidMethod(env, payCenter, (*env)->GetMethodID(env,
				(*env)->GetObjectClass(env, payCenter), "finishPurchase", "(Ljava/lang/String;)V"), orderid);
}
