/*
 * Receives each outcome of a fingerprint attempt; onFailed gets a cancellation signal, and onError
 * and onHelp get message text.
 */
package com.dravera.finger.interfaces;

import android.os.CancellationSignal;

public interface IFingerCallback {
    void onSucceed();

    void onFailed(CancellationSignal cancellationSignal);

    void onError(String errorString);

    void onChange();

    void onHelp(String helpString);

    void onCancel();
}
