/*
 * Base screen for editing a list of indicator parameters, where each row holds a check flag, a
 * name and a numeric text value. On create it loads the saved list from Hawk under the subclass's
 * key, or the subclass's default list if nothing is stored. It keeps that list in primitiveList
 * and wraps a fresh copy of each row with a display color for the list. Confirm rejects empty,
 * non-numeric or zero values and, when check icons are shown, repeated values among checked rows.
 * It then saves the rows and returns RESULT_OK with a change flag only if they differ from what
 * was loaded.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailSettingAdapter
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil

/**
 * Subclasses supply the title, introduction text, storage key, default rows, reset behaviour and
 * whether the check column is used.
 */
abstract class IndicatorDetailSettingActivity:NewBaseListActivity<IViewBase, BasePresenter<IViewBase>,IndicatorDetailDataWarper,
        IndicatorDetailSettingAdapter.ViewHolder, IndicatorDetailSettingAdapter>(){

    companion object {
        /**
         * clazz is the concrete subclass to start; the caller gets the change flag back through
         * the request code.
         */
        fun open(fromActivity: BaseActivity<*, *>, clazz: Class<*>, klineIsLight: Boolean, requestCode: Int) {
            val intent = Intent(fromActivity, clazz)
            intent.putExtra(EXTRA_INDICATOR_KLINE_THEME_LIGHT, klineIsLight)
            fromActivity.goToActivity(intent, requestCode)
        }

        const val RESULT_INDICATOR_DETAIL_CHANGE = "indicator_detail_change"
        const val EXTRA_INDICATOR_KLINE_THEME_LIGHT = "kline_theme_light"
    }

    /**
     * Baseline rows as loaded in onCreate. The list rows are separate copies, so these keep the
     * loaded values for checkModify.
     */
    private val primitiveList:MutableList<IndicatorDetailData> = arrayListOf()
    override fun isMvpEnabled(): Boolean {
        return false
    }

    abstract fun getIndicatorDetailPageTitleRes():Int

    override fun getTitleText(): String {
        return getString(getIndicatorDetailPageTitleRes())
    }

    /**
     * The theme comes from currentKlineTheme, so it reflects the intent extra read at the start of
     * onCreate.
     */
    override fun setDefaultThemeIsLight(): Boolean {
        return currentKlineTheme
    }
    /**
     * Falls back to the app-wide theme when the opener did not pass
     * EXTRA_INDICATOR_KLINE_THEME_LIGHT.
     */
    private var currentKlineTheme:Boolean = App.getApp().isLight
    protected var indicatorDetailSettingAdapter: IndicatorDetailSettingAdapter? = null
    /**
     * The listener passes needShowCheckIcon through to the adapter, so a subclass that hides
     * checks changes both the rows and the validation rules. The introduction view becomes the
     * list footer.
     */
    override fun listActivityAdapter(): IndicatorDetailSettingAdapter {
        indicatorDetailSettingAdapter = IndicatorDetailSettingAdapter(
            this@IndicatorDetailSettingActivity,
            currentKlineTheme, listData,
            object : IndicatorDetailSettingAdapter.DetailSettingListener {
                override fun needShowCheck(): Boolean {
                    return needShowCheckIcon()
                }
            })
        indicatorDetailSettingAdapter?.setFooterView(getIntroductionLayout())
        return indicatorDetailSettingAdapter!!
    }

    /**
     * Returns the wrapped data objects themselves, so the result reflects the current edits in
     * listData, in row order.
     */
    private fun getSelfListData(): MutableList<IndicatorDetailData>{
      val list:MutableList<IndicatorDetailData>  = arrayListOf()
      listData.forEach{
          list.add(it.data)
      }
        return list
    }

    /**
     * When false, every row is validated and compared whatever its checkSelf, and the duplicate
     * check is skipped.
     */
    open fun needShowCheckIcon():Boolean = true

    /**
     * Inflated with no parent and colored by the current theme; the body text comes from the
     * subclass's string resource.
     */
    private fun getIntroductionLayout(): View {
        val layoutView =
            LayoutInflater.from(this@IndicatorDetailSettingActivity)
                .inflate(R.layout.layout_kline_indicator_setting_introduction, null)

        BgColorUtil.setLineBgColor(layoutView.findViewById(R.id.v_line),currentKlineTheme)
        ShapeUtil.getInstance().setFillViewRadio(
            this@IndicatorDetailSettingActivity,
            layoutView.findViewById(R.id.ll_introduction_parent),
            if (currentKlineTheme)R.color.bic_input_bg_color_light_02 else R.color.bic_input_bg_color_dark_02,
            if (currentKlineTheme)R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,ScreenUtil.dpToPx(this@IndicatorDetailSettingActivity,6f))
        (layoutView.findViewById<TextView>(R.id.tv_introduction_title)).setTextColor(ContextCompat.getColor(this@IndicatorDetailSettingActivity,
            if (currentKlineTheme)R.color.bic_text_color_light else R.color.bic_text_color_dark))
        val introduction: TextView = layoutView.findViewById(R.id.tv_introduction)
        introduction.setTextColor(ContextCompat.getColor(this@IndicatorDetailSettingActivity,if (currentKlineTheme)R.color.bic_light_grey_color else R.color.bic_deep_grey_color))
        introduction.text = getString(getIntroduction())
        return layoutView
    }

    abstract fun getIntroduction():Int


    override fun onLayoutCreated() {
        super.onLayoutCreated()


        // Corner radius shared by both bottom buttons.
        val f = com.valdanix.meet.util.ScreenUtil.dip2px(this@IndicatorDetailSettingActivity, 6f) //button圆角角度
        val bottomView =
            LayoutInflater.from(this@IndicatorDetailSettingActivity).inflate(R.layout.activity_kline_interval_setting_bottom, null)
        val tvReset = bottomView.findViewById<TextView>(R.id.tv_reset)
        val tvConfirm = bottomView.findViewById<TextView>(R.id.tv_confirm)

        ShapeUtil.getInstance().setFillViewRadio(this@IndicatorDetailSettingActivity, tvConfirm, R.color.bic_color, f)
        tvConfirm.setTextColor(ContextCompat.getColor(this@IndicatorDetailSettingActivity,R.color.bic_white_color))
        tvReset.setTextColor(ContextCompat.getColor(this@IndicatorDetailSettingActivity,if (currentKlineTheme)R.color.bic_light_grey_color else R.color.bic_deep_grey_color))
        ShapeUtil.getInstance().setFillViewRadio(
            this@IndicatorDetailSettingActivity,
            tvReset,
            if (currentKlineTheme)R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark,
            f
        )
        //重置
        tvReset.setOnClickListener {
            // Reset only asks the subclass to restore each row. Nothing is saved until confirm, so
            // leaving the page after a reset keeps the stored values.
            listData.forEachIndexed { index, indicatorDetailData ->
                onReset1(index,indicatorDetailData)
            }
        }
       //确认
        tvConfirm.setOnClickListener {
          // Order matters: invalid values are reported first, then duplicates, and only a list
          // that passes both is saved.
          val selfListData = getSelfListData()
          val checkError = checkError(selfListData)
            if (checkError != null){
                showFailToastMsg(getString(checkError))
                return@setOnClickListener
            }
          //判断选中的value 之间有没有重复
            if (needShowCheckIcon()){
                val checkRepeatValue = checkRepeatValue(selfListData)
                if (checkRepeatValue != null){
                    showFailToastMsg(getString(checkRepeatValue))
                    return@setOnClickListener
                }
            }

            // The rows are saved even when unchanged, but the result is set only on a change. An
            // unchanged confirm therefore leaves the activity's default result.
            Hawk.put(saveSpKey(),selfListData)
            if (checkModify(primitiveList,selfListData)){
                Intent().apply {
                    putExtra(RESULT_INDICATOR_DETAIL_CHANGE,true)
                    setResult(Activity.RESULT_OK,this)
                }
            }

            finishIt()
        }
        addBottomView(bottomView)
    }

    abstract fun onReset1(index:Int,indicatorDetailData: IndicatorDetailDataWarper)

    /**
     * With checks shown, an unchecked row holding "" is ignored, while a checked row holding "0"
     * fails. With checks hidden, any row holding "abc" fails.
     */
    private fun checkError(selfListData: MutableList<IndicatorDetailData>):Int?{
        val needShowCheckIcon = needShowCheckIcon()
        selfListData.forEach {
            if (checkErrorHasNullValue(it)){
                if (needShowCheckIcon){
                    if (it.checkSelf){
                        return R.string.key_kline_there_are_null_values_in_the_selected_indicator_items_please_check
                    }
                }else{
                    return R.string.key_kline_there_are_null_values_in_the_selected_indicator_items_please_check
                }
            }
        }
        return null
    }

    private fun checkErrorHasNullValue(self:IndicatorDetailData):Boolean{
         // Flags text that is not an integer or that parses to zero. For example, "", "1.5" and
         // "0" are flagged, but "-3" and "12" are not.
         val parseInt = self.value.toIntOrNull()
         return parseInt == null || parseInt == 0
    }

    /**
     * 检查选中的value
     */
    private fun checkRepeatValue(selfListData: MutableList<IndicatorDetailData>):Int?{
      // Keyed by the parsed integer, so "07" and "7" count as the same value. Unparseable values
      // map to 0, but checkError has already rejected those on checked rows.
      val token:MutableMap<Int,IndicatorDetailData> = mutableMapOf()
        selfListData.forEach {
            if (it.checkSelf){
                val parseInt = it.value.toIntOrNull()?:0
                if (!token.containsKey(parseInt)){
                    token[parseInt] = it
                }else{
                    return R.string.key_kline_the_indicator_value_you_selected_is_repeated_please_check
                }
            }
        }
        return null
    }


    /**
     * 对比思路：一一对比。源数据上的检查状态不一样，或者value不一样，则返回数据有改变
     */
    private fun checkModify(originList:MutableList<IndicatorDetailData>,currentList: MutableList<IndicatorDetailData>):Boolean{
        // Compares rows by index, so it needs currentList to have a row at every index of
        // originList, which holds while rows are neither added nor removed. Values are compared as
        // text, so "7" and "07" count as a change.
        originList.forEachIndexed { index, indicatorDetailData ->
               val currentItem = currentList[index]
            if (needShowCheckIcon()){
                if (indicatorDetailData.checkSelf != currentItem.checkSelf){
                    return true
                }
                if (indicatorDetailData.value != currentItem.value){
                  return true
                }
            }else{
                if (indicatorDetailData.value != currentItem.value){
                    return true
                }
            }
        }

        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so that setDefaultThemeIsLight and listActivityAdapter see
        // the intent's theme if the base class calls them during creation.
        currentKlineTheme = intent.getBooleanExtra(EXTRA_INDICATOR_KLINE_THEME_LIGHT,currentKlineTheme)
        super.onCreate(savedInstanceState)
        val temData = mutableListOf<IndicatorDetailDataWarper>()
        // Uses defaultList() when nothing has been stored under saveSpKey().
        val dataList = Hawk.get(saveSpKey(),defaultList())
        primitiveList.addAll(dataList)
        dataList.forEachIndexed { index, indicatorDetailData ->
            val checkSelf = indicatorDetailData.checkSelf
            val name = indicatorDetailData.name
            val value = indicatorDetailData.value
             // A new instance, so edits in the list do not touch the objects in primitiveList.
             val indicatorDetail = IndicatorDetailData(checkSelf, name, value)
            // The first seven rows take the chart's MA line colors in order. Later rows use plain
            // white on the light theme and black on the dark one; for example, index 7 on the
            // light theme gets white.
            val color = when (index) {
                0 -> com.dravera.klinelib.R.color.chart_main_ma_1
                1 -> com.dravera.klinelib.R.color.chart_main_ma_2
                2 -> com.dravera.klinelib.R.color.chart_main_ma_3
                3 -> com.dravera.klinelib.R.color.chart_main_ma_4
                4 -> com.dravera.klinelib.R.color.chart_main_ma_5
                5 -> com.dravera.klinelib.R.color.chart_main_ma_6
                6 -> com.dravera.klinelib.R.color.chart_main_ma_7
                else -> if (currentKlineTheme) {
                    R.color.bic_white_color
                } else {
                    R.color.bic_black_color
                }
            }
            temData.add(IndicatorDetailDataWarper(indicatorDetail, ContextCompat.getColor(this@IndicatorDetailSettingActivity, color)))
        }

        // The wrapped rows are handed to the list, and then the chosen theme is applied.
        resetData(temData)
        super.changeImerTheme(currentKlineTheme)
    }

    /**
     * Hawk key for this indicator's rows; it is used both for loading and for saving on confirm.
     */
    abstract  fun saveSpKey():String

    /**
     * Rows shown when nothing is stored. Their order sets which MA color each row gets.
     */
    abstract fun defaultList(): MutableList<IndicatorDetailData>
}
