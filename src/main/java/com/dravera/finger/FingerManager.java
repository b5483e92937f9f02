/*
 * Two steps share the keystore entry under KEY_NAME. updateFingerData makes that AES key anew,
 * bound to user authentication. startListener then tries to initialise a cipher with it, treats an
 * invalidated key as a changed enrolment, and otherwise shows the system prompt, with the cipher
 * attached when one could be made. checkSupport maps the platform's strong-biometric answer to
 * three results, and updateFingerData acts only on the ready one. Every prompt outcome reaches the
 * IFingerCallback on the activity's main executor.
 */
package com.dravera.finger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.dravera.finger.interfaces.IBiometricPrompt;
import com.dravera.finger.interfaces.IFingerCallback;

/**
 * The tree's fingerprint helper: whether the device can check a fingerprint, the key that tells
 * when the enrolled fingerprints change (Android's keystore invalidates a key bound to the
 * enrolment once a fingerprint is added or removed), and the check itself through Android's
 * BiometricPrompt: build().setTitle(..)...setFingerCallback(..).create().startListener(activity).
 */
public final class FingerManager {
    private FingerManager() {
    }

    public enum SupportResult {
        DEVICE_UNSUPPORTED,
        SUPPORT_WITHOUT_DATA,
        SUPPORT
    }

    /**
     * Alias of the baseline key in the Android keystore, written by updateFingerData and read by
     * cipher.
     */
    static final String KEY_NAME = "dravera_finger_key";

    /** No sensor, a sensor without an enrolled fingerprint, or ready to check one. */
    public static SupportResult checkSupport(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        // A missing biometric service counts as no sensor.
        if (manager == null) {
            return SupportResult.DEVICE_UNSUPPORTED;
        }
        switch (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return SupportResult.SUPPORT;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return SupportResult.SUPPORT_WITHOUT_DATA;
            // Every other answer, such as no hardware or hardware unavailable, counts as
            // unsupported.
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
            // Without an enrolled fingerprint nothing is touched, so an earlier key stays as it
            // was.
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The old entry goes first, so the generated key replaces it under the same alias.
            keyStore.deleteEntry(KEY_NAME);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Block mode and padding must match the transformation built in cipher(), or init
            // fails there; since user authentication is required, the key is meant to be used
            // through the prompt's CryptoObject.
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build());
            generator.generateKey();
        } catch (GeneralSecurityException | IOException e) {
            // A failure is only logged, so the caller cannot tell whether a new baseline exists.
            Log.w("FingerManager", "updateFingerData: " + e);
        }
    }

    public static Builder build() {
        return new Builder();
    }

    /** The prompt's texts and the callback that hears the outcome. */
    public static final class Builder {
        Application application;
        String title = "";
        String des = "";
        String negativeText = "";
        /**
         * May stay null; every call on it is guarded, so outcomes are then dropped.
         */
        IFingerCallback callback;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setFingerCallback(IFingerCallback callback) {
            this.callback = callback;
            return this;
        }

        public Listener create() {
            // The Listener keeps this builder itself, so setter calls made after create still
            // change it.
            return new Listener(this);
        }
    }

    /** One fingerprint check, started by startListener. */
    public static final class Listener {
        private final Builder b;

        Listener(Builder b) {
            this.b = b;
        }

        /**
         * Shows the system prompt over the activity; a changed enrolment (the baseline key is
         * invalidated) is reported through onChange without prompting.
         */
        public void startListener(Activity activity) {
            Cipher cipher;
            try {
                cipher = cipher();
            } catch (android.security.keystore.KeyPermanentlyInvalidatedException e) {
                if (b.callback != null) b.callback.onChange();
                return;
            } catch (GeneralSecurityException | IOException e) {
                cipher = null; // no baseline key (e.g. none made yet): the check runs without it
            }
            // A final copy for the lambda, which can capture only effectively final locals.
            Cipher crypto = cipher;
            // The prompt is built and started inside the lambda, so every callback shares the one
            // CancellationSignal passed in at the end.
            IBiometricPrompt prompt = signal -> {
                BiometricPrompt p = new BiometricPrompt.Builder(activity)
                        .setTitle(b.title)
                        .setDescription(b.des)
                        .setNegativeButton(b.negativeText, activity.getMainExecutor(), (dialog, which) -> {
                            // Cancelling the signal ends the pending authentication before
                            // onCancel is reported.
                            signal.cancel();
                            if (b.callback != null) b.callback.onCancel();
                        })
                        .build();
                BiometricPrompt.AuthenticationCallback cb = new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        if (b.callback != null) b.callback.onSucceed();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger does not end the prompt; the signal is handed over so
                        // the callback can stop it.
                        if (b.callback != null) b.callback.onFailed(signal);
                    }

                    @Override
                    public void onAuthenticationError(int code, CharSequence msg) {
                        if (b.callback == null) return;
                        // System or user cancellation is reported as onCancel; any other error
                        // passes its message text to onError.
                        if (code == BiometricPrompt.BIOMETRIC_ERROR_CANCELED || code == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                            b.callback.onCancel();
                        } else {
                            b.callback.onError(String.valueOf(msg));
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int code, CharSequence msg) {
                        if (b.callback != null) b.callback.onHelp(String.valueOf(msg));
                    }
                };
                if (crypto != null) {
                    // The crypto form ties the check to the baseline key; without one, the plain
                    // form still asks for a fingerprint.
                    p.authenticate(new BiometricPrompt.CryptoObject(crypto), signal, activity.getMainExecutor(), cb);
                } else {
                    p.authenticate(signal, activity.getMainExecutor(), cb);
                }
            };
            // A fresh signal for each start, so each call is its own check.
            prompt.authenticate(new CancellationSignal());
        }

        /** The cipher of the baseline key; throws KeyPermanentlyInvalidatedException after an enrolment change. */
        private static Cipher cipher() throws GeneralSecurityException, IOException {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // A missing entry yields null, which becomes a KeyStoreException, so the caller falls
            // back to a check without a cipher.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            if (key == null) throw new java.security.KeyStoreException("no baseline key");
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Init is the step that throws when the key has been invalidated.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        }
    }
}
