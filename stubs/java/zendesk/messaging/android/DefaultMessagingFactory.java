// Stand-in for zendesk.messaging.android.DefaultMessagingFactory (the Zendesk SDK's messaging UI):
// its Messaging opens MessagingActivity, a plain screen saying support chat is not available here.
package zendesk.messaging.android;

import android.app.Activity;
import android.content.Intent;

import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;

public class DefaultMessagingFactory implements MessagingFactory {

    @Override
    public Messaging create() {
        return context -> {
            // Starts a placeholder screen where the Zendesk SDK opens its conversation screen.
            Intent intent = new Intent(context, MessagingActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        };
    }
}
