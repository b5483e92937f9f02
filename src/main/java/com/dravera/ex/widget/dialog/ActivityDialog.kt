/*
 * Shows a non-cancelable dialog that pages through home activity banners and hides any whose id is
 * stored under the Hawk key "activity_close_new". show filters the list against that stored set,
 * opens on the first page and then displays the dialog. Paging updates selectIndex, which the go
 * button and removeItemActivity use to find the current item. When the go button's jump returns
 * false, or the close button is pressed, ids are added to the stored set and pages are removed,
 * and the dialog is dismissed once no pages remain. Indicator changes are posted through the
 * listener's runOnUI.
 */
package com.dravera.ex.widget.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.dravera.ex.R
import com.dravera.ex.base.BaseDialog
import com.dravera.ex.index.HomeActivityData
import com.dravera.ex.widget.HomeFunOriIndicatorLayout
import com.bumptech.glide.Glide
import com.ice.work.lib.utils.ScreenUtil
import com.orhanobut.hawk.Hawk
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class ActivityDialog(context: Context, private val activityListener: ActivityDialogListener):BaseDialog(context,R.layout.layout_dialog_home_activity,false){

    /**
     * -1 means no page is selected, and queryItem and updateCheckUI treat any value outside 0
     * until the data size as having no current item.
     */
    private var selectIndex = -1
    private var mvBanner: BannerViewPager<HomeActivityData>? = null
    private var activityIndicator: HomeFunOriIndicatorLayout? = null
    private var bannerAdapter: ActivityAdapter? = null


    init {
        mvBanner = contentView?.findViewById(R.id.b_activity)
        
        activityIndicator = contentView?.findViewById(R.id.indicator_activity)
        activityIndicator?.setColor(R.color.bic_color, R.color.bic_btn_disable_bg_color_dark)
        
        bannerAdapter = ActivityAdapter(context)
        mvBanner?.apply {
            adapter = bannerAdapter!!
            setPageStyle(8, 0.9f)
            // Keeps selectIndex matched to the visible page so the go button and removal act on
            // the page the user sees.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    selectIndex = position
                    updateCheckUI()
                }
            })
            setPageMargin(ScreenUtil.dip2px(context, 24f))
        }
        // A null item reports onError; a false result from onJumpItem marks that item closed and
        // removes its page, while true leaves the dialog as it is.
        contentView?.findViewById<View>(R.id.tv_go)?.setOnClickListener {
            var current = queryItem()
            if (current == null) {
                activityListener.onError()
            } else if (!activityListener.onJumpItem(current)) {
                removeItemActivity(current)
                checkShowStatus()
            }
        }
        // Closing records every page still shown, so none of them passes needShow in a later show
        // call.
        contentView?.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            removeAllActivity()
            checkShowStatus()
        }
        
        setCancelable(false)
    }
    
    /**
     * With two pages and selectIndex 3 this returns null rather than throwing.
     */
    private fun queryItem():HomeActivityData?{
        var data = mvBanner?.data ?: ArrayList()
        return if (selectIndex<=-1 || selectIndex>=data.size){
            null
        }else{
            data[selectIndex]
        }
    }
    
    /**
     * Runs after a removal: an empty banner dismisses the dialog, otherwise the indicator is
     * refreshed for the smaller size.
     */
    private fun checkShowStatus(){
        var data = mvBanner?.data ?: ArrayList()
        if (data.size<=0){
            disMiss()
        }else{
            updateCheckUI()
        }
    }
    
    /**
     * The indicator maximum is set only when pages exist, and an out-of-range index calls onError
     * instead of checking a dot.
     */
    private fun updateCheckUI() {
        var data = mvBanner?.data ?: ArrayList()
        if (data.size>0){
            activityListener.runOnUI(Runnable {
                activityIndicator?.setMaxMum(data.size)
            })
        }
        if (selectIndex<=-1 || selectIndex>=data.size){
            activityListener.onError()
        }else{
            activityListener.runOnUI(Runnable {
                activityIndicator?.setCheck(selectIndex)
            })
        }
    }

    /**
     * If the list is empty or every item was closed before, nothing is created and the dialog
     * stays hidden.
     */
    fun show(list:List<HomeActivityData>){
        var temp = ArrayList<HomeActivityData>()
        list.forEach {
            if (needShow(it)){
                temp.add(it)
            }
        }
        if (temp.size>0){
            selectIndex = 0
            mvBanner?.create(temp)
            updateCheckUI()
            super.show()
        }
    }

    // Ids of activities the user has already closed are kept in Hawk
    private fun needShow(itemActivity: HomeActivityData):Boolean{
        // When the key is missing an empty LinkedHashSet is used, and ids are compared as strings
        // via toString.
        var set: MutableSet<String> = Hawk.get("activity_close_new", LinkedHashSet<String>())
        return !set.contains(itemActivity.id.toString())
    }
    private fun removeAllActivity(){
        var data = mvBanner?.data ?: ArrayList()
        // New ids are added to the stored set rather than replacing it, so ids closed earlier stay
        // closed.
        var set: MutableSet<String> = Hawk.get("activity_close_new", LinkedHashSet<String>())
        data.forEach {
            set.add(it.id.toString())
        }
        Hawk.put("activity_close_new",set)
        removeAllData()
    }
    // Removes the first page repeatedly until the banner holds no data
    private fun removeAllData(){
        var data = mvBanner?.data ?: ArrayList()
        if (data.size>0){
            mvBanner?.removeItem(0)
        }
        if (data.size>0){
            removeAllData()
        }
    }
    private fun removeItemActivity(itemActivity: HomeActivityData){
        var set: MutableSet<String> = Hawk.get("activity_close_new", LinkedHashSet<String>())
        set.add(itemActivity!!.id.toString())
        Hawk.put("activity_close_new",set)
        // This removes the page at selectIndex, which matches itemActivity when the item came from
        // queryItem, as it does from the go button.
        mvBanner?.removeItem(selectIndex)
    }

    class ActivityAdapter(val context: Context):BaseBannerAdapter<HomeActivityData>(){
        override fun bindData(
            holder: BaseViewHolder<HomeActivityData>,
            data: HomeActivityData,
            position: Int,
            pageSize: Int,
        ) {
            // Each page loads its image URL or source from data.image into iv_poster with Glide.
            Glide.with(context).load(data.image).into(holder.findViewById<ImageView>(R.id.iv_poster))
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_home_activity_dialog
        }

    }

    /**
     * runOnUI takes the indicator updates, onError reports a missing current item, and onJumpItem
     * returns true to keep the item shown.
     */
    interface ActivityDialogListener {
        fun runOnUI(runnable: Runnable)
        fun onError()
        fun onJumpItem(itemData:HomeActivityData):Boolean;
    }
}
