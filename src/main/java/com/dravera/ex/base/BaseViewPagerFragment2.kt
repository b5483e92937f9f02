/*
 * Hosts a tabbed ViewPager of child fragments without a refresh layout, with an optional view
 * placed above the tabs. onCreateView wires tab taps to move the pager and the pager's page
 * selection to re-check the tab, then applies the theme. The public select lets callers check a
 * tab with its callback enabled. Pager-driven changes go through the private overload with the
 * callback off.
 */
package com.dravera.ex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

abstract class BaseViewPagerFragment2<V: IViewBase, P : BasePresenter<V>> : BaseFragment<V,P>(){

    private var tbLayout: NewTabLayout3? = null
    private var vpContent: ViewPager ? = null
    private var vTabLine: View? = null
    private var flTop: FrameLayout? = null

    override fun isMvpEnabled(): Boolean = true

    override fun getContentId(): Int = R.layout.fragment_viewpager2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        tbLayout = root?.findViewById(R.id.ntb_title_wallet)
        vpContent = root?.findViewById(R.id.vp_wallet_content)
        vTabLine = root?.findViewById(R.id.v_tab_line_wallet)
        flTop = root?.findViewById(R.id.fl_fragment_viewpager_top)
        tbLayout?.addListener(object: NewTabLayout3.OnTab3SelectedListener{
            override fun onSelected(pos: Int, extra: Any?) {
                // Moves the pager only when it shows another page; the resulting onPageSelected
                // then re-checks the same tab.
                if (vpContent == null || vpContent!!.currentItem!= pos) {
                    vpContent?.currentItem = pos
                }
            }

        })
        val pageInfo = getPageInfo()
        val titleList = arrayListOf<String>()
        pageInfo.map {
            titleList.add(it.title)
        }
        tbLayout?.resetTabList3(titleList)
        vpContent?.adapter = MainFragmentAdapter(childFragmentManager, pageInfo)
        // Equal to the page count, so every child page stays alive while switching.
        vpContent?.offscreenPageLimit = pageInfo.size
        vpContent?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Here needCallBack is false, so syncing the tab to a swiped page does not start
                // another selection round.
                select(position,false)
            }
        })
        val topView = getTopView()
        // The top container is hidden completely when no top view is supplied.
        if (topView == null) {
            flTop?.visibility = View.GONE
        } else {
            flTop?.visibility = View.VISIBLE
            flTop?.addView(topView)
        }
        reLoadTheme()
        return root
    }

    open fun reLoadTheme() {
        // isLight is force-unwrapped and requireContext needs an attached fragment, as it is when
        // this runs from onCreateView. There is no isAdded guard here.
        val light = App.app.isLight!!
        tbLayout?.reLoadTheme(light)
        vTabLine?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (light) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
            )
        )
    }

    abstract fun getPageInfo() : List<FragmentTabData>

    fun select(pos: Int) {
        // Passes needCallBack true; if the tab strip then notifies its listener, onSelected moves
        // the pager to pos.
        select(pos, true)
    }

    private fun select(pos: Int, needCallBack: Boolean) {
        tbLayout?.setItemCheck(pos, needCallBack)
    }

    open fun getTopView() : View? = null
}
