/*
 * Keeps one shared instance that applies a single text color to several TextViews. setTextColor
 * resolves a color resource through ContextCompat and passes the result to setTextColor2, which
 * skips null views.
 */
package com.valdanix.meet.util

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

class TextViewUtil {

  companion object INSTANCE {

    private var sInstance: TextViewUtil? = null

    @get:JvmName("instance")
    val instance: TextViewUtil get() = getInstance()

    fun getInstance(): TextViewUtil {
      // Every call takes the class lock. The inner synchronized block reuses the same monitor, so
      // it adds no further exclusion.
      synchronized(TextViewUtil::class.java) {
        if (sInstance == null) {
          synchronized(TextViewUtil::class.java) {
            sInstance = TextViewUtil()
          }
        }
        return sInstance!!
      }
    }

  }

  /**
   * 根据颜色资源修改多个TextView的文字颜色
   */
  fun setTextColor(context: Context,color: Int,vararg tvs: TextView?){
    val colorFiat = ContextCompat.getColor(context,color)
    setTextColor2(colorFiat,*tvs)
  }

  /**
   * 一起修改多个TextView的文字颜色，跳过空值
   */
  fun setTextColor2(colorFiat:Int,vararg tvs: TextView?){
    tvs.let {
      it.forEach { t->
        if (t != null) {
          t.setTextColor(colorFiat)
        }
      }
    }
  }



}
