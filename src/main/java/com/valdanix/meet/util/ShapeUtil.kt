/*
 * Builds rounded-rectangle background drawables with an optional solid fill and an optional 1dp
 * border, and can set them straight onto a view. The getFillViewRadio methods take color resource
 * IDs, resolve them with ContextCompat.getColor and hand the resulting ARGB ints to the matching
 * getFillViewRadio2 method, which does the building. The set methods wrap those builders and write
 * the result to View.background. The half-radius helpers defer the work until the view can report
 * a height.
 */
package com.valdanix.meet.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Stateless apart from the shared instance, so one object can serve every caller.
 */
class ShapeUtil {

    companion object INSTANCE {
        private var sInstance: ShapeUtil? = null

        /**
         * The JvmName lets Java callers use instance() rather than getInstance().
         */
        @get:JvmName("instance")
        val instance: ShapeUtil get() = getInstance()

        /**
         * The null check and the creation both run under the class lock, so concurrent first
         * callers all receive the same single object.
         */
        fun getInstance(): ShapeUtil {
            synchronized(ShapeUtil::class.java) {
                if (sInstance == null) {
                    synchronized(ShapeUtil::class.java) {
                        sInstance = ShapeUtil()
                    }
                }
                return sInstance!!
            }
        }
    }

    // The same with the radius in whole pixels, as ScreenUtil's conversions give it.
    fun setFillViewRadio(context: Context, view: View?, fillColor: Int, radio: Int) = setFillViewRadio(context, view, fillColor, radio.toFloat())
    fun setFillViewRadio(context: Context, view: View?, fillColor: Int?, borderColor: Int?, radio: Int) = setFillViewRadio(context, view, fillColor, borderColor, radio.toFloat())
    fun setFillViewRadio2(context: Context, view: View?, fillColor: Int, radio: Int) = setFillViewRadio2(context, view, fillColor, radio.toFloat())
    fun setFillViewRadio2(context: Context, view: View?, fillColor: Int?, borderColor: Int?, radio: Int) = setFillViewRadio2(context, view, fillColor, borderColor, radio.toFloat())
    fun getFillViewRadio(context: Context, fillColor: Int?, borderColor: Int?, radio: Int) = getFillViewRadio(context, fillColor, borderColor, radio.toFloat())
    fun getFillViewRadio(context: Context, fillColor: Int?, radio: Int) = getFillViewRadio(context, fillColor, radio.toFloat())

    /**
     * Each corner radius is half the height, giving a pill shape: a 48 px tall view gets 24 px
     * corners. The height is read when the posted runnable runs, not at call time, when it can
     * still be 0 before the first layout. Colors here are resource IDs.
     */
    fun setViewHalfRadioDrawable(context: Context, view: View?, fillColor: Int?, borderColor: Int?) {
        view?.post { setFillViewRadio(context, view, fillColor, borderColor, view.height / 2.0f) }
    }

    /**
     * Same as setViewHalfRadioDrawable, but the colors are already ARGB ints.
     */
    fun setViewHalfRadioDrawable2(context: Context, view: View?, fillColor: Int?, borderColor: Int?) {
        view?.post { setFillViewRadio2(context, view, fillColor, borderColor, view.height / 2.0f) }
    }

    /**
     * Fill only, with no border; the fill is a color resource ID.
     */
    fun setFillViewHalfRadio(context: Context, view: View?, fillColor: Int) {
        setViewHalfRadioDrawable(context, view, fillColor, null)
    }

    fun setFillViewHalfRadio2(context: Context, view: View?, fillColor: Int) {
        setViewHalfRadioDrawable2(context, view, fillColor, null)
    }

    fun setFillViewRadio(context: Context, view: View?, fillColor: Int?, radioInfo: FloatArray) {
        setFillViewRadio(context, view, fillColor, null, radioInfo)
    }

    fun setFillViewRadio2(context: Context, view: View?, fillColor: Int, radio: Float) {
        setFillViewRadio2(context, view, fillColor, null, radio)
    }

    /**
     * A null resource ID stays null and is never resolved, so that layer is simply left out.
     */
    fun getFillViewRadio(context: Context, fillColor: Int?, borderColor: Int?, radio: Float): Drawable? {
        return getFillViewRadio2(
            context,
            fillColor?.let { ContextCompat.getColor(context, fillColor) },
            borderColor?.let { ContextCompat.getColor(context, borderColor) },
            radio
        )
    }

    /**
     * The radius is applied to all four corners of both layers, so the border and the fill follow
     * the same curve.
     */
    fun getFillViewRadio2(context: Context, fillColor: Int?, borderColor: Int?, radio: Float): Drawable? {
        var fillDrawable: Drawable? = null
        var strokeDrawable: Drawable? = null

        fillColor?.let {
            val drawable = GradientDrawable()
            fillDrawable = drawable
            drawable.setColor(fillColor)
            drawable.cornerRadius = radio
        }

        borderColor?.let {
            strokeDrawable = GradientDrawable().apply {
                // The stroke width is 1dp converted to pixels, and the same value is used as the
                // fill inset below so that the fill lands exactly inside the border.
                setStroke(ScreenUtil.dip2px(context, 1f), borderColor)
                cornerRadius = radio
            }
        }
        // If both colors are null, neither drawable is created and the result is null.
        return when {
            strokeDrawable != null && fillDrawable != null -> {
                // The stroke layer is drawn first, underneath the fill. The fill at index 1 is
                // inset on every side so that it does not cover the border line.
                LayerDrawable(arrayOf(strokeDrawable!!, fillDrawable!!)).apply {
                    val inset = ScreenUtil.dip2px(context, 1f)
                    setLayerInset(1, inset, inset, inset, inset)
                }
            }
            strokeDrawable != null -> strokeDrawable
            else -> fillDrawable
        }
    }

    fun getFillViewRadio(context: Context, fillColor: Int?, radio: Float): Drawable? {
        return getFillViewRadio(context, fillColor, null, radio)
    }

    fun getFillViewRadio2(context: Context, fillColor: Int?, radio: Float): Drawable? {
        return getFillViewRadio2(context, fillColor, null, radio)
    }

    /**
     * Unlike the float-radius variant, a null drawable leaves the view's current background in
     * place instead of clearing it.
     */
    fun setFillViewRadio(context: Context, view: View?, fillColor: Int?, borderColor: Int?, radioInfo: FloatArray) {
        getFillViewRadio(context, fillColor, borderColor, radioInfo)?.let {
            view?.background = it
        }
    }

    fun setFillViewRadio2(context: Context, view: View?, fillColor: Int?, borderColor: Int?, radio: Float) {
        view?.background = getFillViewRadio2(context, fillColor, borderColor, radio)
    }

    fun setFillViewRadio(context: Context, view: View?, fillColor: Int, radio: Float) {
        setFillViewRadio(context, view, fillColor, null, radio)
    }

    fun setFillViewRadio2(context: Context, view: View?, fillColor: Int, radioInfo: FloatArray) {
        setFillViewRadio2(context, view, fillColor, null, radioInfo)
    }

    /**
     * A null drawable, meaning both colors are null, is still assigned and removes the view's
     * background.
     */
    fun setFillViewRadio(context: Context, view: View?, fillColor: Int?, borderColor: Int?, radio: Float) {
        view?.background = getFillViewRadio(context, fillColor, borderColor, radio)
    }

    fun setFillViewRadio2(context: Context, view: View?, fillColor: Int?, borderColor: Int?, radioInfo: FloatArray) {
        getFillViewRadio2(context, fillColor, borderColor, radioInfo)?.let {
            view?.background = it
        }
    }

    /**
     * The radius array goes to GradientDrawable.cornerRadii, which reads it as x/y pairs for the
     * top-left, top-right, bottom-right and bottom-left corners, so it needs eight values.
     */
    fun getFillViewRadio(context: Context, fillColor: Int?, borderColor: Int?, radioInfo: FloatArray): Drawable? {
        return getFillViewRadio2(
            context,
            fillColor?.let { ContextCompat.getColor(context, fillColor) },
            borderColor?.let { ContextCompat.getColor(context, borderColor) },
            radioInfo
        )
    }

    /**
     * Builds the same layers as the single-radius builder, but with a separate radius for each
     * corner.
     */
    fun getFillViewRadio2(context: Context, fillColor: Int?, borderColor: Int?, radioInfo: FloatArray): Drawable? {
        var fillDrawable: Drawable? = null
        var strokeDrawable: Drawable? = null

        fillColor?.let {
            fillDrawable = GradientDrawable().apply {
                setColor(fillColor)
                cornerRadii = radioInfo
            }
        }

        borderColor?.let {
            strokeDrawable = GradientDrawable().apply {
                setStroke(ScreenUtil.dip2px(context, 1f), borderColor)
                cornerRadii = radioInfo
            }
        }
        // The order of the checks matters: the combined layer is chosen only when both parts
        // exist. Otherwise whichever single layer exists is returned, or null if neither does.
        return when {
            strokeDrawable != null && fillDrawable != null -> {
                LayerDrawable(arrayOf(strokeDrawable!!, fillDrawable!!)).apply {
                    val inset = ScreenUtil.dip2px(context, 1f)
                    setLayerInset(1, inset, inset, inset, inset)
                }
            }
            strokeDrawable != null -> strokeDrawable
            fillDrawable != null -> fillDrawable
            else -> null
        }
    }

    fun getFillViewRadio(context: Context, fillColor: Int?, radioInfo: FloatArray): Drawable? {
        return getFillViewRadio(context, fillColor, null, radioInfo)
    }

    fun getFillViewRadio2(context: Context, fillColor: Int?, radioInfo: FloatArray): Drawable? {
        return getFillViewRadio2(context, fillColor, null, radioInfo)
    }

}
