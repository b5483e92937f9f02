/*
 * Receives the decoded, scaled bitmap that BitmapLoader delivers from its worker thread.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);
}
