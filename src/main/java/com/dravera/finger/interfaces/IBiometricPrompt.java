/*
 * Single-method contract for starting biometric authentication, which the caller can cancel
 * through the supplied signal.
 */
package com.dravera.finger.interfaces;

import android.os.CancellationSignal;

public interface IBiometricPrompt {
    void authenticate(CancellationSignal cancellationSignal);
}
