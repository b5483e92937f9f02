// Stand-in for zendesk.android.Zendesk (the Zendesk SDK), a support-chat service that cannot be
// reached here. initialize fails (FailureCallback) when no channel key is set, and otherwise succeeds
// with the factory's Messaging; both callbacks come later on the main thread. Zendesk.instance is
// always there; its messaging opens a plain screen saying support chat is not available here, and
// does so before initialisation too.
package zendesk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;
import zendesk.messaging.android.DefaultMessagingFactory;

public final class Zendesk {

    /** Read from Kotlin as Zendesk.instance. */
    public static final Zendesk instance = new Zendesk();

    private volatile Messaging messaging;

    private Zendesk() {
    }

    public static void initialize(Context context, String channelKey, SuccessCallback<Zendesk> successCallback,
                                  FailureCallback<Throwable> failureCallback, MessagingFactory messagingFactory) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only a missing or blank key fails in this stub; the Zendesk SDK also fails when its
            // service rejects the key.
            if (channelKey == null || channelKey.trim().isEmpty()) {
                failureCallback.onFailure(new IllegalStateException(
                        "Zendesk not initialised: no channel key is set"));
                return;
            }
            instance.messaging = messagingFactory.create();
            successCallback.onSuccess(instance);
        });
    }

    public Messaging getMessaging() {
        Messaging current = messaging;
        return current != null ? current : new DefaultMessagingFactory().create();
    }
}
