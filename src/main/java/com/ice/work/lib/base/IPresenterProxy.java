/*
 * Contract between an MVP screen and its presenter: lazy presenter access, factory setup and
 * lifecycle forwarding.
 */
package com.ice.work.lib.base;

public interface IPresenterProxy<V extends IViewBase, P extends BasePresenter<V> >
{
    P getMvpPresenter();

    void setPresenterFactory(IPresenterFactory<V,P> factory);

    IPresenterFactory<V,P> getPresenterFactory();

    void attachView(V view);

    void detachView();

    void onDestory();
}
