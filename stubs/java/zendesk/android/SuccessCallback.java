// Stand-in for zendesk.android.SuccessCallback (the Zendesk SDK): called with the result on success.
package zendesk.android;

public interface SuccessCallback<T> {
    void onSuccess(T value);
}
