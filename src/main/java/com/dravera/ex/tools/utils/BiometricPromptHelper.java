package com.dravera.ex.tools.utils;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import javax.crypto.Cipher;

/**
 * Thin wrappers over the platform BiometricPrompt API.
 */
public final class BiometricPromptHelper {

    /**
     * Creates a new builder.
     *
     * @param context The application context.
     */
    public static BiometricPrompt.Builder createBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    /**
     * Constructs a new {@link BiometricPrompt.CryptoObject} object that can be used with authenticate()
     *
     * @param cipher Cipher used for cryptography
     */
    public static BiometricPrompt.CryptoObject createCryptoObject(Cipher cipher) {
        // The cipher should already be initialized, since BiometricPrompt authenticates use of
        // that instance.
        return new BiometricPrompt.CryptoObject(cipher);
    }

    public static void noOp() {
    }
}
