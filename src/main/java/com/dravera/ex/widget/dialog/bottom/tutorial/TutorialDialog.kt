/*
 * Runs a paged bottom-sheet tutorial: subclasses fill a list of title and GIF steps, and that list
 * feeds both a single-row strip of title tabs and a ViewPager2 of step pages. Swipes and the two
 * bottom buttons change the page. The page callback stores the new index in currentTutorialIndex
 * and calls updateBottomBtn, which relabels the buttons and re-highlights the old and new tabs.
 * show and onDialogDismiss return to the first step, and reloadTheme pushes a light or dark switch
 * into both adapters, the divider and the buttons. These methods reach the views only after
 * getCustomLayout has stored them.
 */
package com.dravera.ex.widget.dialog.bottom.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

abstract class TutorialDialog(private val tutorialContext: Context) : CustomBottomDialog(tutorialContext) {

    /**
     * Filled once by addTutorialData from init. It is declared above the init block so it already
     * exists when that call runs. Both adapters are handed this same list.
     */
    private var tutorialList = mutableListOf<TutorialData>()
    /**
     * Index of the page being shown. The page callback and the reset paths write it; the buttons
     * and the tab highlight read it.
     */
    private var currentTutorialIndex = 0

    private var vTopLine: View? = null

    private var vpContent: ViewPager2? = null

    private var tutorialTitleAdapter: TutorialTitleAdapter? = null
    private var tutorialAdapter: TutorialAdapter? = null

    private var tvBtn1: TextView? = null
    private var tvBtn2: TextView? = null
    /**
     * Whether the back button gets the enabled style. updateBottomBtn sets it and updateBtnUI
     * applies it.
     */
    private var bt1Enable = false

    /**
     * Tab highlighted last time, so updateBottomBtn can clear the highlight on just that one tab.
     */
    private var lastSelectedPosition = 0

    // currentLight is the base dialog's (reloadTheme keeps it)

    init {
        // Runs during base construction, before any subclass property is initialized, so
        // implementations should only append constant entries.
        addTutorialData(tutorialList)
    }

    /**
     * Entry order is both the page order and the tab order.
     */
    abstract fun addTutorialData(list: MutableList<TutorialData>)

    override fun getCustomLayout(): View {
        val layout = LayoutInflater.from(tutorialContext).inflate(R.layout.dialog_tutorial, null)
        val rvTitle = layout.findViewById<RecyclerView>(R.id.rv_title)
        vTopLine = layout.findViewById<View>(R.id.v_title_line)

        vpContent = layout.findViewById<ViewPager2>(R.id.vp_content)

        tvBtn1 = layout.findViewById<TextView>(R.id.tv_btn_01)
        tvBtn2 = layout.findViewById<TextView>(R.id.tv_btn_02)

        // One span per step puts every title tab on a single row. GridLayoutManager rejects a span
        // count below 1, so the list must not be empty.
        rvTitle.layoutManager = GridLayoutManager(tutorialContext, tutorialList.size)
        tutorialTitleAdapter = TutorialTitleAdapter(tutorialContext, tutorialList, getCurrentLight(), object : TutorialTitleAdapter.TutorialTitleListener{
            override fun setTutorialTitleView(itemView: View, position: Int) {
                // The tab at the current index gets the accent color and every other tab gets the
                // disabled color for the theme. For example, on the second of four pages only the
                // second tab is accented.
                ShapeUtil.getInstance().setViewHalfRadioDrawable(
                    tutorialContext, itemView,
                    if (currentTutorialIndex == position) R.color.bic_color else if (currentLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark,null
                )
            }
        })

        rvTitle.adapter = tutorialTitleAdapter

        val adapter = TutorialAdapter(tutorialContext, tutorialList, getCurrentLight())
        vpContent?.adapter = adapter
        tutorialAdapter = adapter

        // Fires for swipes and for setCurrentItem calls alike, so every page change passes through
        // updateBottomBtn.
        vpContent?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                currentTutorialIndex = position
                updateBottomBtn()
            }
        })

        tvBtn1?.setOnClickListener {
            // Back does nothing on the first page.
            if (currentTutorialIndex != 0){
                vpContent?.setCurrentItem(currentTutorialIndex - 1)
            }
        }
        tvBtn2?.setOnClickListener {
            // On the last page the forward button closes the dialog instead of advancing.
            if (currentTutorialIndex == (tutorialList.size - 1)){
                dismiss()
            } else {
                vpContent?.setCurrentItem(currentTutorialIndex + 1)
            }
        }

        return layout
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        // Rewinds so the next opening starts at step one. This setCurrentItem animates, unlike the
        // one in show.
        currentTutorialIndex = 0
        lastSelectedPosition = 0
        vpContent?.setCurrentItem(0)
    }

    override fun show() {
        currentTutorialIndex = 0
        // Reset to 0 before updateBottomBtn, so it notifies only tab 0; notifyDataSetChanged then
        // rebinds every tab to clear any old highlight. updateBottomBtn is called directly rather
        // than waiting on the page callback.
        lastSelectedPosition = 0
        vpContent?.setCurrentItem(0, false)
        updateBottomBtn()
        tutorialTitleAdapter?.notifyDataSetChanged()
        super.show()
    }

    private fun updateBtnUI(){
        // Styles the back button from bt1Enable and the dialog's current theme.
        BgColorUtil.INSTANCE_2.updateSubmitUI2(tutorialContext, tvBtn1, bt1Enable, currentLight)
    }

    private fun updateBottomBtn(){
        val buttonContent: Int
        // The back button is disabled on the first page; the last page shows OK instead of Next
        when (currentTutorialIndex) {
            // Branches are tried in order, so index 0 takes this branch even when it is also the
            // last page. With four pages, index 3 gets OK with back enabled, and index 1 gets Next
            // with back enabled.
            0 -> {
                buttonContent = R.string.key_common_next
                bt1Enable = false
            }
            tutorialList.size - 1 -> {
                buttonContent = R.string.key_common_ok
                bt1Enable = true
            }
            else -> {
                buttonContent = R.string.key_common_next
                bt1Enable = true
            }
        }
        tvBtn2?.setText(buttonContent)
        updateBtnUI()

        // Rebinds only the previous tab and the new tab so their colors swap. Recording the index
        // afterwards sets up the next swap.
        tutorialTitleAdapter?.notifyItemChanged(lastSelectedPosition)
        tutorialTitleAdapter?.notifyItemChanged(currentTutorialIndex)
        lastSelectedPosition = currentTutorialIndex
    }

    override fun reloadTheme(isLight: Boolean){
        super.reloadTheme(isLight)

        // The page adapter rebinds itself. The tab strip is rebound here because its listener
        // reads currentLight.
        tutorialAdapter?.changeAdapterTheme(isLight)
        tutorialTitleAdapter?.notifyDataSetChanged()
        vTopLine?.setBackgroundColor(ContextCompat.getColor(tutorialContext, if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))
        updateBtnUI()
        // The forward button is always given the enabled style.
        BgColorUtil.INSTANCE_2.updateEnableSubmitUI2(tutorialContext, tvBtn2, currentLight)
    }

    /**
     * Tab strip adapter that takes nothing from the step data itself. Each binding is handed to
     * the listener with its position, and the listener decides the color.
     */
    class TutorialTitleAdapter(tutorialTitleContext: Context,
                               titleList: List<TutorialData>,
                               tutorialTitleThemeIsLight: Boolean,
                               private val listener: TutorialTitleListener)
        : BaseRecyclerViewAdapter<TutorialData, TutorialTitleAdapter.ViewHolder>(tutorialTitleContext, titleList, tutorialTitleThemeIsLight) {
        override fun setItemLayout(viewType: Int): Int {
            return R.layout.item_tutorial_title
        }

        override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
            return ViewHolder(view)
        }

        override fun setItemData(
            holder: ViewHolder,
            data: TutorialData,
            position: Int
        ) {
            listener.setTutorialTitleView(holder.itemView, position)
        }

        interface TutorialTitleListener{
            fun setTutorialTitleView(itemView: View, position: Int)
        }

        class ViewHolder(view: View) : BaseViewHolder(view)
    }

    class TutorialAdapter(private val tutorialAdapterContext: Context,
                          listData: List<TutorialData>,
                          tutorialThemeIsLight: Boolean
    ): BaseRecyclerViewAdapter<TutorialData, TutorialAdapter.ViewHolder>(tutorialAdapterContext, listData, tutorialThemeIsLight){
        /**
         * Both text colors are resolved once at construction and then picked per binding by the
         * theme flag.
         */
        private val lightColor: Int = ContextCompat.getColor(tutorialAdapterContext, R.color.bic_text_color_light)
        private val darkColor: Int = ContextCompat.getColor(tutorialAdapterContext, R.color.bic_text_color_dark)

        override fun setItemLayout(viewType: Int): Int {
            return R.layout.item_tutorial
        }

        override fun onSetViewHolder(
            view: View,
            viewType: Int
        ): ViewHolder {
            return ViewHolder(view)
        }

        override fun setItemData(
            holder: ViewHolder,
            data: TutorialData,
            position: Int
        ) {
            holder.ivImg?.let {
                // A 6 dp radius, converted to pixels, is used for both the GIF crop and the
                // background, so their corners line up.
                val dip = ScreenUtil.dip2px(tutorialAdapterContext, 6F)
                // The GIF is loaded from a fixed remote base path with the step's img file name
                // appended.
                Glide.with(tutorialAdapterContext).asGif()
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dip)))
                    .load(StringUtil.getInstance().plus("https://cdn-assets.example/tutorial/", data.img)).into(it)
                it.background = ShapeUtil.getInstance().getFillViewRadio(tutorialAdapterContext, null, if (curThemeIsLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_input_bg_color_dark, dip)
            }
            // Prefixes a one-based step number, so position 0 with a title string reading Chart
            // gives 1. Chart.
            holder.tvTitle?.text = StringUtil.getInstance().plus((position + 1).toString(), ". ", tutorialAdapterContext.getString(data.title))
            holder.tvTitle?.setTextColor(if (curThemeIsLight) lightColor else darkColor)
        }

        override fun changeAdapterTheme(isLight: Boolean) {
            super.changeAdapterTheme(isLight)
            // Rebinds every page so the new colors take effect.
            notifyDataSetChanged()
        }

        class ViewHolder(view: View): BaseViewHolder(view){
            val tvTitle: TextView? = view.findViewById(R.id.tv_item_title)
            val ivImg: ImageView? = view.findViewById(R.id.iv_item_img)
        }
    }

    /**
     * title is a string resource id, and img is a file name rather than a full address.
     */
    data class TutorialData(
        val title: Int,
        val img: String
    )
}
