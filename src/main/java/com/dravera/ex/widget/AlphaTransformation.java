/*
 * A Glide transformation that redraws a loaded bitmap at a fixed alpha into a pooled bitmap. The
 * alpha is part of the disk cache key, so each alpha value is cached on its own.
 */
package com.dravera.ex.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class AlphaTransformation extends BitmapTransformation {
    private int alpha;

    public AlphaTransformation(int alph) {
        this.alpha = alph;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig();
        // The output keeps the source's own size and config. outWidth and outHeight are ignored.
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Alpha runs from 0 (fully transparent) to 255 (unchanged).
        paint.setAlpha(alpha);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, alpha 128 hashes the text "128alpha".
        String str = alpha + "alpha";
        messageDigest.update(str.getBytes(CHARSET));
    }

}
