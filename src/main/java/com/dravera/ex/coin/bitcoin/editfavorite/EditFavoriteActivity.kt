/*
 * Hosts three tabbed EditFavoriteFragment pages (all favourites, spot and futures) plus a bottom
 * bar for select-all and delete, with the presenter doing the loading, saving and deleting.
 * onCreate asks the presenter for the lists, and onQueryList hands each one to its fragment on the
 * UI thread. All fragments share one listener, so a reported selection change, a page switch or a
 * delete result re-runs updateBottomSelectAllICon against whichever fragment is current. Tapping
 * the title's right text saves all three lists at once. A successful save or delete posts a
 * NewNeedReLoadFavorite message on the default EventBus.
 */
package com.dravera.ex.coin.bitcoin.editfavorite

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.coin.bitcoin.editfavorite.child.EditFavoriteFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.CreatePresenter

import java.io.Serializable
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 * 编辑自选页面
 **/
@CreatePresenter(EditFavoritePresenter::class)
class EditFavoriteActivity : BaseViewPagerActivity<IEditFavoriteView, EditFavoritePresenter>(), IEditFavoriteView {
    private var ivSelectAll: ImageView? = null
    private var tvSelectAll: TextView? = null
    private var vSelectAll: View? = null
    private var ivDelete: ImageView? = null
    /**
     * Shared by all three fragments; each onSelectChange they report refreshes the bottom bar.
     */
    private val fragmentListener: EditFavoriteFragment.EditFavoriteListener = object : EditFavoriteFragment.EditFavoriteListener {
        override fun onSelectChange() {
            updateBottomSelectAllICon()
        }
    }
    /**
     * Kept so getCurrentFragment and rightTextClick can reach the pages; they stay null until
     * getContentInfoList runs.
     */
    private var allEditFavoriteFragment: EditFavoriteFragment<IMarketData>? = null
    private var spotEditFavoriteFragment: EditFavoriteFragment<HomeCoin>? = null
    private var futuresEditFavoriteFragment: EditFavoriteFragment<FuturesDataWrapper>? = null
    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContentInfoList(): List<FragmentTabData> {
        val fragmentTabDataList: MutableList<FragmentTabData> = ArrayList<FragmentTabData>()
        val allEditFavoriteFragment = EditFavoriteFragment<IMarketData>()
        allEditFavoriteFragment.setFavoriteListener(fragmentListener)
        this.allEditFavoriteFragment = allEditFavoriteFragment

        val spotEditFavoriteFragment = EditFavoriteFragment<HomeCoin>()
        spotEditFavoriteFragment.setFavoriteListener(fragmentListener)
        this.spotEditFavoriteFragment = spotEditFavoriteFragment

        val futuresEditFavoriteFragment = EditFavoriteFragment<FuturesDataWrapper>()
        futuresEditFavoriteFragment.setFavoriteListener(fragmentListener)
        this.futuresEditFavoriteFragment = futuresEditFavoriteFragment

        // Tab order here is the index order that getCurrentFragment and the CoinType handling in
        // onCreate rely on: 0 all, 1 spot, 2 futures.
        fragmentTabDataList.add(FragmentTabData(allEditFavoriteFragment, getString(R.string.key_common_all)))
        fragmentTabDataList.add(FragmentTabData(spotEditFavoriteFragment, getString(R.string.key_market_spot)))
        fragmentTabDataList.add(FragmentTabData(futuresEditFavoriteFragment, getString(R.string.key_futures_futures)))

        return fragmentTabDataList
    }

    override fun onPageSelect(isTap: Boolean) {
        super.onPageSelect(isTap)
        updateBottomSelectAllICon()
    }

    override fun getPageTitle(): String {
        return getString(R.string.key_market_edit_favorites)
    }

    override fun getBottomView(): View {
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_edit_favorite_bottom, null)
        ivSelectAll = contentView.findViewById(R.id.iv_select_all)
        tvSelectAll = contentView.findViewById(R.id.tv_select_all)
        vSelectAll = contentView.findViewById(R.id.v_select_all)
        ivDelete = contentView.findViewById(R.id.tv_delete)

        val isLight = setDefaultThemeIsLight()

        tvSelectAll?.run {
            setTextColor(ContextCompat.getColor(this@EditFavoriteActivity, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))
        }

        ivDelete?.run {
            setOnClickListener {
                val currentFragment = getCurrentFragment()
                // Falls back to an empty list when no page is current, which leads to the error
                // toast below.
                val allChildSelected: MutableList<out IMarketData> = currentFragment?.getAllChildSelected() ?: ArrayList()
                if (allChildSelected.isEmpty()) {
                    showFailToastMsg(getString(R.string.error))
                } else {
                    mvpPresenter?.sendDeleteRequest(allChildSelected, isLogin())
                }
            }
        }

        vSelectAll?.run {
            setOnClickListener {
                // Selection changes made here are followed by an explicit bar refresh.
                getCurrentFragment()?.selectAll()
                updateBottomSelectAllICon()
            }
        }
        // Sets the initial state; if the fragments do not exist yet, getCurrentFragment returns
        // null and the bar shows unchecked with delete disabled.
        updateBottomSelectAllICon()

        return contentView
    }

    /**
     * Any page position outside 0..2 yields null, which callers treat as nothing selected.
     */
    private fun getCurrentFragment(): EditFavoriteFragment<*>? {
        return when (getCurrentPagePos()) {
            0 -> this.allEditFavoriteFragment
            1 -> this.spotEditFavoriteFragment
            2 -> this.futuresEditFavoriteFragment
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Results come back through onQueryList.
        mvpPresenter?.queryList()

        getBicTitle()?.run {
            setRightTextColor(ContextCompat.getColor(this@EditFavoriteActivity, R.color.bic_color))
            setTitleRightTest(getString(R.string.key_common_save))
        }

        // A missing extra or any other value leaves the pager on its default page; open only adds
        // the extra when a CoinType is passed.
        val initializedType = intent.getSerializableExtra(EXTRA_TYPE) as CoinType?
        when (initializedType) {
            CoinType.Spot -> {
                select(1)
            }
            CoinType.Futures -> {
                select(2)
            }
            else -> {
            }

        }
    }

    private fun updateBottomSelectAllICon() {
        val currentFragment = getCurrentFragment()
        // An empty page never shows as fully selected, even if getAllChildIsSelect reports true
        // for it.
        val isSelectAll = currentFragment != null && currentFragment.getListBaseData()?.isNotEmpty() == true && getCurrentFragment()?.getAllChildIsSelect() == true
        ivSelectAll?.run {
            setImageResource(if (isSelectAll) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)
        }

        // Delete is enabled only when the current page has at least one selected item; the
        // disabled icon depends on the theme.
        val hasSelectToDelete = (getCurrentFragment()?.getAllChildSelected()?.size ?: 0) > 0
        ivDelete?.isEnabled = hasSelectToDelete
        ivDelete?.setImageResource(if (hasSelectToDelete) R.mipmap.icon_delete_enable
        else (if (setDefaultThemeIsLight()) R.mipmap.icon_delete_disable_light else R.mipmap.icon_delete_disable_dark))
    }

    override fun rightTextClick() {
        super.rightTextClick()
        // Sends the current lists of all three pages, with empty lists for pages not yet created,
        // together with the login state.
        mvpPresenter?.saveAll(allEditFavoriteFragment?.getListBaseData()
                ?: ArrayList(), spotEditFavoriteFragment?.getListBaseData()
                ?: ArrayList(), futuresEditFavoriteFragment?.getListBaseData()
                ?: ArrayList(), isLogin())
    }

    override fun onQueryList(allFavoriteList: MutableList<IMarketData>, spotList: List<HomeCoin>, toMutableList: MutableList<FuturesDataWrapper>) {
        // Fragment updates are run on the UI thread via runOnUiThread.
        runOnUiThread {
            spotEditFavoriteFragment?.run {
                resetFavoriteData(spotList)
            }
            futuresEditFavoriteFragment?.run {
                resetFavoriteData(toMutableList)
            }
            allEditFavoriteFragment?.run {
                resetFavoriteData(allFavoriteList)
            }
        }
    }

    override fun onSaveSuccess(result: Boolean) {
        if (result) {
            // On success the reload message is posted and the screen is closed; failure only shows
            // an error toast.
            EventBus.getDefault().post(BicMessage(MessageType.NewNeedReLoadFavorite, null))
            finishIt()
        } else {
            runOnUiThread {
                showFailToastMsg(R.string.error)
            }
        }
    }

    override fun onDeleteSuccess(result: Boolean) {
        if (result) {
            // After a successful delete the bar is refreshed on the UI thread before the reload
            // message is posted.
            runOnUiThread {
                updateBottomSelectAllICon()
            }
            EventBus.getDefault().post(BicMessage(MessageType.NewNeedReLoadFavorite, null))
        } else {
            runOnUiThread {
                showFailToastMsg(R.string.error)
            }
        }
    }

    companion object {
        val EXTRA_TYPE = "extra_type"
        /**
         * Passes the CoinType only when it is non-null, and onCreate maps it to the starting tab.
         */
        fun open(fragment: BaseFragment<*, *>, data: CoinType?) {
            val intent = Intent(fragment.requireContext(), EditFavoriteActivity::class.java)
            if (data != null) {
                intent.putExtra(EXTRA_TYPE, data as Serializable)
            }
            fragment.startActivity(intent)
        }
    }
}
