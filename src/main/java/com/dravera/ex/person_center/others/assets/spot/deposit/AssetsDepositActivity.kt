/*
 * Shows spot assets for deposit with a searchable list and an alphabetical side bar.
 * onLayoutCreated overlays the side bar. Touching a letter scrolls to the adapter's first match,
 * and scrolling updates the fixed title and the highlighted letter from the first visible row.
 * onDataReset rebuilds the letter set whenever the base class supplies new data. Typing search
 * text hides the letter headers through the adapter reference kept by getSelfAdapter.
 */
package com.dravera.ex.person_center.others.assets.spot.deposit

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.coin.facoin.widget.SideBar
import com.dravera.ex.person_center.others.assets.spot.AssetsSpotBaseActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.ice.work.lib.base.CreatePresenter
import java.util.Locale

@CreatePresenter(AssetsDepositPresenter::class)
class AssetsDepositActivity : AssetsSpotBaseActivity<IAssetsDepositView, AssetsDepositPresenter,
        AssetDepositAdapter.AssetDepositViewHolder, AssetDepositAdapter>(), IAssetsDepositView {
    private var assetsDepositAdapter: AssetDepositAdapter? = null
    private var sideBar: SideBar? = null
    private var tvDialog: TextView? = null

    /**
     * Both helpers start this screen for a result with the caller's request code.
     */
    object INSTANCE {
        fun open(activity: BaseActivity<*, *>, requestCode: Int) {
            activity.goToActivity(
                Intent(activity, AssetsDepositActivity::class.java),
                requestCode
            )
        }

        fun open(fragment: BaseFragment<*, *>, requestCode: Int) {
            fragment.goToActivity(
                Intent(fragment.requireContext(), AssetsDepositActivity::class.java),
                requestCode
            )
        }
    }

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        val sideView = LayoutInflater.from(this).inflate(R.layout.layout_list_side, null)
        sideBar = sideView.findViewById(R.id.s_view)
        tvDialog = sideView.findViewById(R.id.tv_dialog)
        sideBar?.setTextView(tvDialog)
        sideBar?.setOnTouchingLetterChangedListener {
            // 该字母首次出现的位置
            val position: Int = getAdapter().getPositionForSection(it!!)
            // The lookup returns -1 when no asset code starts with the touched letter.
            getRecyclerView()?.scrollToPosition(position)
        }

        sideView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        addContainerView(sideView)

        // sideBar is null until this method runs, so letters collected by an earlier onDataReset
        // are applied here.
        if (characters.size > 0) {
            sideBar?.resetLetters(characters)
        }
        getRecyclerView()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val findFirstVisibleItemPosition =
                    layoutManager.findFirstVisibleItemPosition()
                // Falls back to the first list entry when no list adapter is available.
                val realPos = getListAdapter()?.getRealPos(findFirstVisibleItemPosition) ?: 0
                val headerStr: String =
                    if (realPos <= listData.size - 1 && realPos >= 0)
                        listData[realPos].asset_code.substring(0, 1).uppercase(Locale.ROOT)
                    else
                        "#"
                setCollapsingFixedTitleStr(headerStr)
                // -1 is passed on when there is no side bar.
                val ifSelectedIndex: Int = sideBar?.findPosByLetter(headerStr) ?: -1
                sideBar?.setIfSelected(ifSelectedIndex)
            }
        })
    }

    /**
     * Holds distinct uppercase first letters in order of first appearance, for example BTC, bnb,
     * ETH giving B and E.
     */
    val characters: MutableList<String> = ArrayList()
    override fun onDataReset(list: List<NewAssetData>) {
        super.onDataReset(list)
        characters.clear()
        list.forEach {
            val substring = it.asset_code.substring(0, 1)
            val uppercase = substring.uppercase(Locale.ROOT)
            if (!characters.contains(uppercase)) {
                characters.add(uppercase)
            }
        }
        sideBar?.resetLetters(characters)
    }

    override fun getSelfAdapter(): AssetDepositAdapter {
        // Theme choice picks both the letter background colour and the adapter's light flag.
        val isLight = App.getApp().isLight
        val color = ContextCompat.getColor(
            this,
            if (isLight!!) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )
        val assetsDepositAdapter =
            AssetDepositAdapter(this, color, true, isLight, this.listData)
        this.assetsDepositAdapter = assetsDepositAdapter
        return assetsDepositAdapter
    }

    override fun searchHistorySPKey(): String {
        // Keeps this screen's search history under its own preferences key.
        return "deposit_search_history"
    }

    override fun onInputChange(inputContent: String) {
        super.onInputChange(inputContent)

        // Example: typing "eth" hides the headers, and clearing the field shows them again.
        assetsDepositAdapter?.showLetter = TextUtils.isEmpty(inputContent)
        // Posting the refresh to the UI thread lets the rows rebind on the main thread whichever
        // thread delivers the input.
        runOnUiThread { assetsDepositAdapter?.notifyDataSetChanged() }
    }
}
