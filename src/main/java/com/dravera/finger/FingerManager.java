package com.dravera.finger;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * The tree's fingerprint helper: whether the device can check a fingerprint, and the key that
 * tells when the enrolled fingerprints change (Android's keystore invalidates a key bound to the
 * enrolment once a fingerprint is added or removed).
 */
public final class FingerManager {
    private FingerManager() {
    }

    public enum SupportResult {
        DEVICE_UNSUPPORTED,
        SUPPORT_WITHOUT_DATA,
        SUPPORT
    }

    static final String KEY_NAME = "dravera_finger_key";

    /** No sensor, a sensor without an enrolled fingerprint, or ready to check one. */
    public static SupportResult checkSupport(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        if (manager == null) {
            return SupportResult.DEVICE_UNSUPPORTED;
        }
        switch (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return SupportResult.SUPPORT;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return SupportResult.SUPPORT_WITHOUT_DATA;
            default:
                return SupportResult.DEVICE_UNSUPPORTED;
        }
    }

    /**
     * Takes the fingerprints enrolled now as the new baseline: the key bound to them is made anew,
     * so a later change of the enrolment shows as an invalidated key.
     */
    public static void updateFingerData(Context context) {
        if (checkSupport(context) != SupportResult.SUPPORT) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(KEY_NAME);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build());
            generator.generateKey();
        } catch (GeneralSecurityException | IOException e) {
            Log.w("FingerManager", "updateFingerData: " + e);
        }
    }
}
