/*
 * Hosts the gainers list at fragment position 2, using the presenter created from the annotation.
 */
package com.dravera.ex.index.home.gainers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.index.home.BaseHomeSpotFragment
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(GainersPresenter::class)
class GainersFragment :
    BaseHomeSpotFragment<IGainersView, GainersPresenter>(), IGainersView {


    override fun getFragmentPosition(): Int {
        return 2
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
