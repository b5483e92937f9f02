/*
 * Throttles clicks: a click runs singleClick only if no click was accepted in the last interval
 * milliseconds (2000 by default); a refused click shows msg as a short toast if msg is not empty.
 */
package com.dravera.ex.base;

import android.text.TextUtils;
import android.view.View;

import com.dravera.ex.App;
import com.ice.work.lib.utils.ToastUtils;

public abstract class SubClickListener implements View.OnClickListener {

    private String msg;
    private long current, interval = 2000;

    public SubClickListener(String msg) {
        this.msg = msg;
    }

    public SubClickListener(String msg, long interval) {
        this.msg = msg;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // current is 0 until the first accepted click, so that click always passes, and it moves
        // only on accepted clicks, so refused clicks don't extend the window.
        if (current == 0 || System.currentTimeMillis() - current >= interval) {
            current = System.currentTimeMillis();
            singleClick();
        } else {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToastShort(msg, App.getContext());
            }
        }
    }

    protected abstract void singleClick();

}
