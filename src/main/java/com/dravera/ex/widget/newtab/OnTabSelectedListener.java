/*
 * Tab selection callback: onSelected receives a tab's data, position and selected state, while the
 * optional onSetItemData fills an item's view holder.
 */
package com.dravera.ex.widget.newtab;

import android.content.Context;

public interface OnTabSelectedListener{

    /**
     * 返回true拦截点击事件
     **/
    boolean onSelected(NewTabData data, int position, boolean selected);

    /**
     * 绘制item
     **/
    default void onSetItemData(Context context, NewTabAdapter.ViewHolder holder, NewTabData tabData) {
    }
}
