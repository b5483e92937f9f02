// Stand-in for zendesk.android.FailureCallback (the Zendesk SDK): called with the error on failure.
package zendesk.android;

public interface FailureCallback<E> {
    void onFailure(E error);
}
