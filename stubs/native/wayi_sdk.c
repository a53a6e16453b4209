/* Stand-in for the native library libWayiSDK behind com.velnotro.api.JNIInterface. The paths and
 * CRM credentials come from the settings (system properties wayi.api.path, wayi.crm.path,
 * wayi.crm.user, wayi.crm.password; "" when unset); getSign is the MD5 of
 * uid + accessToken + unixTime + key, through com.velnotro.model.Algorithm.MD5. */
#include <jni.h>

static jstring setting(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
		(*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

static jstring concat(JNIEnv *env, jstring a, jstring b)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID method = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallObjectMethod(env, a, method, b);
}

static jstring field(JNIEnv *env, jobject object, const char *name)
{
	jclass type = (*env)->GetObjectClass(env, object);
	jfieldID id = (*env)->GetFieldID(env, type, name, "Ljava/lang/String;");
	return (jstring) (*env)->GetObjectField(env, object, id);
}

JNIEXPORT jstring JNICALL Java_com_velnotro_api_JNIInterface_getSign(JNIEnv *env, jclass type, jobject result, jstring key)
{
	jstring text = concat(env, field(env, result, "uid"), field(env, result, "accessToken"));
	text = concat(env, concat(env, text, field(env, result, "unixTime")), key);
	jclass algorithm = (*env)->FindClass(env, "com/velnotro/model/Algorithm");
	jmethodID md5 = (*env)->GetStaticMethodID(env, algorithm, "MD5", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, algorithm, md5, text);
}

JNIEXPORT jstring JNICALL Java_com_velnotro_api_JNIInterface_getApiPath(JNIEnv *env, jclass type)
{
	return setting(env, "wayi.api.path");
}

JNIEXPORT jstring JNICALL Java_com_velnotro_api_JNIInterface_getAddCrmPath(JNIEnv *env, jclass type)
{
	return setting(env, "wayi.crm.path");
}

JNIEXPORT jstring JNICALL Java_com_velnotro_api_JNIInterface_getCrmUser(JNIEnv *env, jclass type)
{
	return setting(env, "wayi.crm.user");
}

JNIEXPORT jstring JNICALL Java_com_velnotro_api_JNIInterface_getCrmPW(JNIEnv *env, jclass type)
{
	return setting(env, "wayi.crm.password");
}
