/*
 * Callbacks a presenter uses to drive its screen: loading state, results tagged with a page type,
 * and failures given as text or a resource id. The toast methods do nothing by default.
 */
package com.ice.work.lib.base;

import android.content.Context;

public interface IViewBase {

    void showLoading(Boolean ifShow);

    void showLoading(Boolean ifShow, Float percent);

    default void showToastMsg(int msgRes) {

    }

    default void showToastMsg(String msg) {

    }
    
    default void showSuccessToastMsg(String msg) {

    }
    default void showSuccessToastMsg(int msgRes) {

    }

    default void showFailToastMsg(int msgRes) {

    }

    default void showFailToastMsg(String msg) {

    }

    void onSuccess(Object o, int pageType);

    void onFailure(String e);

    void onFailure(int e);

    Context getContext();

}
