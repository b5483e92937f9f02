/*
 * Presenter base that holds its view only through a weak reference, so a presenter that outlives
 * its screen does not keep that screen in memory. onDestroy and detachView both drop the
 * reference.
 */
package com.ice.work.lib.base;

import java.lang.ref.WeakReference;

/**
 * 将实现了IViewBase的View给绑定到MvpBasePresenter上
 */
public class BasePresenter<V extends IViewBase> implements MvpBasePresenter<V> {

    private
    WeakReference<V> mAttachView;


    /**
     * 当试图销毁侯需要将引用解绑否则造成内存泄漏
     */
    @Override public void onDestroy() {
        detachView();
    }

    /**
     * 绑定View
     */
    @Override public void attachView(IViewBase view) {
        mAttachView = new WeakReference<V>((V) view);
    }

    /**
     * 获取View
     */
    @Override
    public V getView() {
        return mAttachView == null ? null : mAttachView.get();
    }

    /**
     * 解绑View
     */
    @Override public void detachView() {
        mAttachView = null;
    }


    /**
     * False after detach and also once the view has been garbage collected.
     */
    public boolean isViewAttached(){
        return (null != mAttachView && null != mAttachView.get());
    }

    public BasePresenter() {

    }

}
