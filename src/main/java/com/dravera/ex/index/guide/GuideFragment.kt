/*
 * Base for the home guide pages. After the base fragment inflates the layout, it fills the title,
 * content text and image from the subclass's getContentInfo triple. Subclasses supply only the
 * layout id and those three resource ids.
 */
package com.dravera.ex.index.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

/**
 * 功能：主页引导fragment
 */
abstract class GuideFragment : BaseFragment<IViewBase, BasePresenter<IViewBase>>() {

    /** 返回 标题、内容、图片res */
    abstract fun getContentInfo(): Triple<Int, Int, Int>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val info = getContentInfo()
        // Every lookup is null-safe, so a layout without one of these ids simply leaves that part
        // unset.
        view?.findViewById<TextView>(R.id.tv_title)?.setText(info.first)
        view?.findViewById<TextView>(R.id.tv_content)?.setText(info.second)
        view?.findViewById<ImageView>(R.id.iv_content)?.setImageResource(info.third)
        return view
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
