// Stand-in for com.fingerprintjs.android.fingerprint.Fingerprinter (the FingerprintJS Android
// library): a stable device fingerprint, the SHA-256 (hex) of the device's identifiers (ANDROID_ID and
// the Build board, brand, device, hardware, manufacturer, model and product), handed to the listener.
package com.fingerprintjs.android.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Fingerprinter {

    /** Versions of the set of identifiers hashed; V_5 is the one described above. */
    public enum Version {
        /**
         * Only V_5 exists in this stub, while the library's Version also declares earlier
         * versions, so code naming one of those won't compile against this stub.
         */
        V_5
    }

    private final Context context;

    Fingerprinter(Context context) {
        this.context = context;
    }

    /** Computes the fingerprint and calls the listener with it, on the calling thread. */
    public void getFingerprint(Version version, Function1<? super String, Unit> listener) {
        String identifiers = version.name()
                + '|' + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + '|' + Build.BOARD + '|' + Build.BRAND + '|' + Build.DEVICE + '|' + Build.HARDWARE
                + '|' + Build.MANUFACTURER + '|' + Build.MODEL + '|' + Build.PRODUCT;
        listener.invoke(sha256(identifiers));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
