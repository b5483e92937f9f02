/*
 * Stand-in for the native library "native-lib" that com.dravera.ex.NativeKeys loads with
 * System.loadLibrary("native-lib"). The real library holds the product's keys; this one holds none.
 * Each function returns the JVM system property named after it, or "" when the property is unset
 * (for example -DgetDNSKEY=... gives getDNSKEY()).
 * getUploadSign(isP) and getSignalKey(isP) read the properties "getUploadSign" and "getSignalKey"
 * whatever isP is: one value per key.
 * NativeKeys is a Kotlin object whose external funs are not @JvmStatic, so these are instance
 * methods: the second JNI argument is the object (jobject), not the class.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL;
    }
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring empty = (*env)->NewStringUTF(env, "");
    if (key == NULL || empty == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, empty);
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getDNSKEY(JNIEnv *env, jobject self) {
    return property(env, "getDNSKEY");
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getDNSID(JNIEnv *env, jobject self) {
    return property(env, "getDNSID");
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getZendeskId(JNIEnv *env, jobject self) {
    return property(env, "getZendeskId");
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getCrashU(JNIEnv *env, jobject self) {
    return property(env, "getCrashU");
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getSeU(JNIEnv *env, jobject self) {
    return property(env, "getSeU");
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getUploadSign(JNIEnv *env, jobject self, jboolean isP) {
    return property(env, "getUploadSign");
}

JNIEXPORT jstring JNICALL Java_com_dravera_ex_NativeKeys_getSignalKey(JNIEnv *env, jobject self, jboolean isP) {
    return property(env, "getSignalKey");
}
