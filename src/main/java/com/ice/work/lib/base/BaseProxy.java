/*
 * Lazily creates a single presenter from its factory and forwards attach, detach and destroy calls
 * to it. It does nothing when the factory is null or produced no presenter.
 */
package com.ice.work.lib.base;

public class BaseProxy<T extends IViewBase,P extends BasePresenter<T> >
        implements IPresenterProxy<T,P>
{
    private IPresenterFactory<T,P>
            mFactory;

    private P mPresenter;

    public BaseProxy(IPresenterFactory factory){
        mFactory = factory;
    }


    @Override public P getMvpPresenter() {
        if (null == mPresenter && null != mFactory){
            P presenter =  mFactory.createPresenter();
            mPresenter = presenter;
        }
        return mPresenter;
    }

    @Override public void setPresenterFactory(IPresenterFactory<T, P> factory) {
        // A factory can be set only once, and only if none came through the constructor.
        if (null != mFactory){
            throw new IllegalArgumentException("Factory already exist");
        }
        mFactory = factory;
    }

    @Override public IPresenterFactory<T, P> getPresenterFactory() {
        return this.mFactory;
    }

    @Override public void attachView(T view) {
        // Creates the presenter on first use. A live attached view is kept, so repeated attach
        // calls from onCreate and onResume do not replace it.
        getMvpPresenter();
        if (null == mPresenter){
            return;
        }

        if (mPresenter.isViewAttached()){
            return;
        }

        if (null != view){
            mPresenter.attachView(view);
        }
    }

    @Override public void detachView() {
        if (null != mPresenter){
            mPresenter.detachView();
        }
    }

    @Override
    public void onDestory() {
        if (null != mPresenter){
            mPresenter.onDestroy();
        }
    }
}
