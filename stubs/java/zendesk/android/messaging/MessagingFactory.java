// Stand-in for the Zendesk SDK's messaging factory: makes the Messaging once initialisation succeeds.
package zendesk.android.messaging;

public interface MessagingFactory {
    Messaging create();
}
