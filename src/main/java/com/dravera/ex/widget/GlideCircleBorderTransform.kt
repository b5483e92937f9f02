/*
 * Glide bitmap transformation: the picture is circle-cropped to the requested size by Glide's own
 * helper, then a stroked ring is painted onto that result. Width and colour go into the disk cache
 * key, equals and hashCode, so Glide caches each border style separately.
 */
package com.dravera.ex.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the image to a circle and draws a ring of borderWidth pixels in borderColor over its edge.
 */
class GlideCircleBorderTransform(private val borderWidth: Int, private val borderColor: Int) : BitmapTransformation() {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = borderWidth.toFloat()
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        if (borderWidth > 0) {
            val radius = minOf(circle.width, circle.height) / 2f
            // A stroke is centred on its path, so drawing at radius minus half the width keeps the
            // whole ring inside the circle; e.g. 100 px wide with border 4 puts the path at 48 and
            // the ring from 46 to 50.
            Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius - borderWidth / 2f, borderPaint)
        }
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideCircleBorderTransform$borderWidth/$borderColor".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleBorderTransform && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = ("GlideCircleBorderTransform$borderWidth/$borderColor").hashCode()
}
