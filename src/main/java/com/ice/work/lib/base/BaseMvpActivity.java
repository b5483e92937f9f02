/*
 * Activity base that, when isMvpEnabled returns true, builds a presenter proxy from the subclass's
 * CreatePresenter annotation and ties the presenter to the lifecycle. The activity casts itself to
 * the view type T, attaches in onCreate and onResume, and destroys the presenter in onDestroy.
 */
package com.ice.work.lib.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseMvpActivity<T extends IViewBase, P extends BasePresenter<T> >
        extends AppCompatActivity
{
    private IPresenterProxy<T,P>
    mProxy = isMvpEnabled() ? new BaseProxy<>(PresenterFactoryImpl.<T,P>createFactory(getClass())) : null;

    @Override protected void onResume() {
        super.onResume();
        if (null != mProxy){
            // Attaching again on resume does nothing while the presenter still holds a live view,
            // because BaseProxy skips that case.
            mProxy.attachView((T)this);
        }
    }

    @Override public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != mProxy) {
            mProxy.attachView((T)this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (null != mProxy){
            mProxy.onDestory();
        }

    }

    protected abstract boolean isMvpEnabled();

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
