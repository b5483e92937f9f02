// Stand-in for the Zendesk SDK's messaging entry point: opens the support chat screen.
package zendesk.android.messaging;

import android.content.Context;

public interface Messaging {
    void showMessaging(Context context);
}
