/*
 * Listener for clicks on a list item or on a button inside it, given the view and the position.
 */
package com.ice.work.lib.listener;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View v,int position);
    //item内子按钮的点击
    public void onItemButtonClick(View v,int position);
}
