/*
 * Lifecycle contract that every presenter keeps with its attached view.
 */
package com.ice.work.lib.base;

public interface MvpBasePresenter<V extends IViewBase> {
    void attachView(V view);

    void detachView();

    void onDestroy();

    boolean isViewAttached();

    V getView();
}
