/*
 * Hosts the hot list at fragment position 1, using the presenter created from the annotation.
 */
package com.dravera.ex.index.home.hot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.index.home.BaseHomeSpotFragment
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(HotPresenter::class)
class HotFragment : BaseHomeSpotFragment<IHotView, HotPresenter>(), IHotView {
    override fun getFragmentPosition(): Int {
        return 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view is built first, and the top padding is reset to 16 after it.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        resetTopPadding(16f)
        return view
    }
}
