/*
 * Fragment counterpart of the MVP activity base. The proxy is built from the CreatePresenter
 * annotation when isMvpEnabled is true, the fragment attaches itself as view T once its view
 * exists, and the presenter is destroyed in onDestroy.
 */
package com.ice.work.lib.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseMvpFragment<T extends IViewBase, P extends BasePresenter<T>>
        extends Fragment {
    private IPresenterProxy<T,P> mProxy =
            isMvpEnabled() ? new BaseProxy<>(PresenterFactoryImpl.<T,P>createFactory(getClass())) : null;

    @Override public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != mProxy){
            mProxy.attachView((T)this);
        }
    }

    @Override public void onDestroy() {
        if (null != mProxy){
            mProxy.onDestory();
        }
        super.onDestroy();
    }

    protected abstract boolean isMvpEnabled();

    /**
     * Throws when MVP is disabled, since the proxy is then null. Otherwise it can still return
     * null if no presenter could be created.
     */
    public P getMvpPresenter(){
        if (null == mProxy){
            throw new IllegalArgumentException("Proxy not initial");
        }
        return mProxy.getMvpPresenter();
    }

    protected IPresenterFactory<T,P> getFactory(){
        if (null == mProxy){
            throw new IllegalArgumentException("Proxy not initial");
        }
        return mProxy.getPresenterFactory();
    }
}
