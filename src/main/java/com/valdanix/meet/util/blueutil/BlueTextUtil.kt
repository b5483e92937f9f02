/*
 * Applies colored, optionally tappable spans to parts of a string and puts the result on a
 * TextView; it also builds a string with one superscript character. setTextViewColors finds each
 * BlueTextFlag's text in the content and picks a plain color span or a ClickableSpan depending on
 * whether the flag has a listener. setTextViewColors2 colors raw index ranges with clickable spans
 * that do nothing on tap. Both switch the TextView to LinkMovementMethod when clickable spans may
 * be present, because taps reach ClickableSpans only through it. A single lazily created instance
 * is reached through the companion object.
 */
package com.valdanix.meet.util.blueutil

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import android.widget.TextView

/**
 * Desc : 蓝色文字点击器
 */
class BlueTextUtil {
    /*蓝色文字点击事件监听*/
    interface OnBlueTextClickListener {
        fun onClick()
    }

    /**给传进来的flag列表中的文字部分添加高亮效果和点击事件(非点击:flag.size=0 或 item.blueClickListener=null)
     * @param content flag列表要匹配的内容
     * */
    fun setTextViewColors(
        textView: TextView?, flag: List<BlueTextFlag>, content: String
    ) {
        if (textView == null) return
        if (content.isEmpty()) return
        // With no flags the plain content is shown, so an earlier spanned text and its colors are
        // replaced.
        if (flag.isEmpty()) {
            textView.text = content
            return
        }
        val spe = SpannableString(content)

        // Raised for any flag with a listener, even one whose text is not found in the content.
        var shouldSetMoveMethod = false
        //设置点击事件(颜色)
        for (item in flag) {
            if (item.blueClickListener != null) {
                shouldSetMoveMethod = true
            }
            // Only the first occurrence is styled: in "Read the Terms and Terms", "Terms" gives
            // start 9 and the span covers [9, 14).
            val start = content.indexOf(item.textStr)
            if (start != -1) {//是否匹配到
                // A null listener gives a color-only span, so no movement method is needed for it.
                val span: Any = if (item.blueClickListener == null) {
                    /*只设置颜色不设置点击事件*/
                    ForegroundColorSpan(item.textColor)
                } else {
                    /*设置蓝色快捷方式文字以及点击事件*/
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // Safe to force here because this branch is taken only when the
                            // listener is non-null.
                            item.blueClickListener!!.onClick()
                        }

                        /**
                         * Replaces the default link look: the flag's color is used instead of the
                         * link color, and the underline is removed.
                         */
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = item.textColor
                            ds.isUnderlineText = false//不显示下划线
                        }
                    }
                }
                spe.setSpan(span, start, start + item.textStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = spe
        // LinkMovementMethod is applied only when a listener exists, so color-only text keeps the
        // TextView's current movement method.
        if (shouldSetMoveMethod) {
            val textViewLinkMovementMethod = LinkMovementMethod.getInstance()
            textView.movementMethod = textViewLinkMovementMethod
        }
    }

    /**
     * 根据上标获取文本,如:50M
     * @param formattedText 资源文本
     * @param superscriptCharIndex 上标所在位置
     */
    fun getTextOmit(formattedText: String, superscriptCharIndex: Int): SpannableString {
        val ss = SpannableString(formattedText)
        // An index outside the string returns the text with no spans.
        if (superscriptCharIndex >= 0 && superscriptCharIndex < formattedText.length) {
            val supSpan = SuperscriptSpan()
            // A relative size of 1 keeps the raised character at full size instead of shrinking
            // it. For example, "50M" with index 2 raises only the "M".
            val supSize = RelativeSizeSpan(1f)
            ss.setSpan(supSpan, superscriptCharIndex, superscriptCharIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(supSize, superscriptCharIndex, superscriptCharIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        return ss
    }

    /**直接传入List<Int1,Int2,Int3>来设置点击事件. Int1:起始位置(数组越界不会报错且不会生效). Int2:结束位置(数组越界不会报错且不会生效). Int3:颜色*/
    fun setTextViewColors2(textView: TextView?, flag: List<Triple<Int, Int, Int>>, content: String) {
        if (textView == null) return
        if (content.isEmpty()) return
        if (flag.isEmpty()) {
            textView.text = content
            return
        }
        // Each range must satisfy start >= 0, end <= length and start < end; other ranges are
        // skipped silently. For example, with "hello", Triple(1, 3, color) colors "el".
        val spe = SpannableString(content)
        //设置点击事件(颜色)
        flag.forEach { triple ->
            if (triple.first >= 0 && triple.second <= content.length && triple.first < triple.second) {
                // A ClickableSpan is used only so that updateDrawState can set the color and
                // remove the underline; tapping does nothing.
                val span = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // 只着色,点击无操作
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = triple.third
                        ds.isUnderlineText = false//不显示下划线
                    }
                }
                spe.setSpan(span, triple.first, triple.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = spe
        // Applied on every call with flags, even if no range passed the check.
        val textViewLinkMovementMethod = LinkMovementMethod.getInstance()
        textView.movementMethod = textViewLinkMovementMethod
    }


    /**
     * Java callers get the shared object through instance() or getInstance(), and Kotlin callers
     * through BlueTextUtil.instance.
     */
    companion object INSTANCE {
        @get:JvmName("instance")
        val instance: BlueTextUtil get() = getInstance()

        /**
         * The getter creates the object on first read while holding the class lock, then returns
         * the same object on every later read.
         */
        private var sInstance: BlueTextUtil? = null
            get() {
                synchronized(BlueTextUtil::class.java) {
                    if (field == null) {
                        synchronized(BlueTextUtil::class.java) {
                            field = BlueTextUtil()
                        }
                    }
                    return field
                }
            }

        /**
         * The non-null assertion holds because the getter assigns the field before returning it.
         */
        fun getInstance(): BlueTextUtil = sInstance!!
    }
}
