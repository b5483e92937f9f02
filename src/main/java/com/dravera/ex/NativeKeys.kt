/*
 * Loads the native library once, when this object is first used, and exposes its string-returning
 * native functions; every call depends on that load succeeding.
 */
package com.dravera.ex

object NativeKeys {
    init {
        System.loadLibrary("native-lib")
    }

    external fun getDNSKEY(): String
    external fun getDNSID(): String
    external fun getZendeskId(): String
    external fun getCrashU(): String
    external fun getSeU(): String
    external fun getUploadSign(isP: Boolean): String
    external fun getSignalKey(isP: Boolean): String
}
