/*
 * Decodes a drawable resource on one background thread, scales it to the width and height given at
 * construction, and passes the result to the callback. The callback runs on that worker thread,
 * not on the thread that called loadResource.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
    public final Resources resources;
    public final float width;
    public final float height;
    public final BitmapCallback callback;
    public final ExecutorService executor;


    public BitmapLoader(float width, float height, BitmapCallback callback, Resources resources) {
        this.callback = callback;
        // A single worker thread means queued loads decode and deliver in the order they were
        // submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.resources = resources;
        this.width = width;
        this.height = height;
    }

    public void loadResource(int resId) {
        this.executor.execute(() -> {
            // If decoding fails, decodeResource returns null and scaleBitmap then throws, so the
            // callback is not reached.
            Bitmap bitmap = BitmapFactory.decodeResource(this.resources, resId);
            this.callback.onLoaded(scaleBitmap(bitmap, this.width, this.height));
        });
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, 200x100
        // scaled to 100x100 gives factors 0.5 and 1.0. The true flag below turns on filtering.
        matrix.postScale(newWidth / (float)originalWidth, newHeight / (float)originalHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }
}
