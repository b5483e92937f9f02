package com.dravera.ex.coin.contract.dialog.horizontal;

import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;

/**
 * Click callback over SPopupData items that also supplies each item's label.
 */
public interface MyAdapterListener<S> extends BaseRecyclerViewAdapter.OnItemClickListener<SPopupData<S>> {


    /**
     * 获取显示字符
     */
    String getShowText(SPopupData<S> item);
}
