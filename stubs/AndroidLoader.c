/*
 * Plain stand-in for the native engine loader (libAndroidLoader.so). There is no engine to load:
 * a load fails as missing for a null or empty name, is not attempted when asked not to, fails for
 * the NEON (1) and Tegra (2) load types, of which there is no build here, and otherwise succeeds.
 * The activity's calls into the engine have nothing to act on here.
 */
#include <jni.h>

static jint loadType = 0;

JNIEXPORT void JNICALL Java_com_talvitia_android_jnilib_N3vAndroidLoader_SetLoadType(JNIEnv *env, jobject self, jint type)
{
	loadType = type;
}

JNIEXPORT jobject JNICALL Java_com_talvitia_android_jnilib_N3vAndroidLoader_reloadSONative(JNIEnv *env, jobject self, jstring libPath, jboolean attempt)
{
	const char *name = "LS_Successful";
	if (libPath == NULL || (*env)->GetStringLength(env, libPath) == 0)
		name = "LS_FailedMissing";
	else if (!attempt)
		name = "LS_NotAttempted";
	else if (loadType == 1)
		name = "LS_FailedArch";
	else if (loadType == 2)
		name = "LS_FailedVendor";
	jclass cls = (*env)->FindClass(env, "com/talvitia/android/jnilib/N3vAndroidLoader$LoadStatus");
	jfieldID field = (*env)->GetStaticFieldID(env, cls, name, "Lcom/talvitia/android/jnilib/N3vAndroidLoader$LoadStatus;");
	return (*env)->GetStaticObjectField(env, cls, field);
}

JNIEXPORT void JNICALL Java_com_talvitia_android_jnilib_N3vAndroidLoader_unloadSO(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_talvitia_android_jnilib_N3vMainActivity_NativeSetValidLicence(JNIEnv *env, jobject self, jboolean isValid)
{
}

JNIEXPORT void JNICALL Java_com_talvitia_android_jnilib_N3vMainActivity_NativeOrientationChanged(JNIEnv *env, jobject self, jint rotation)
{
}
