/*
 * Creates the presenter for a view; PresenterFactoryImpl does this reflectively.
 */
package com.ice.work.lib.base;

public interface IPresenterFactory<T extends IViewBase,P extends BasePresenter<T> > {
    P createPresenter();
}
