/*
 * Adds, to a listener typed on popup row data, a method returning a row's display text.
 */
package com.dravera.ex.coin.contract.dialog.horizontal;

import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.coin.contract.dialog.SPPopupView;

public interface MyAdapterListener<S> extends BaseRecyclerViewAdapter.OnItemClickListener<SPPopupView<S>.SPopupData> {


    /**
     * 获取显示字符
     */
    String getShowText(SPPopupView<S>.SPopupData item);
}
