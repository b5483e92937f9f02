/*
 * Pass-through launch screen that opens SplashActivity at once and finishes itself, keeping full
 * screen and the forced-false theme call.
 */
package com.dravera.ex.person_center.others;

import android.content.Intent;
import android.os.Bundle;

import com.dravera.ex.base.BaseActivity;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;

public class SplashActivity2 extends BaseActivity<IViewBase, BasePresenter<IViewBase>> {

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after starting removes this screen from the back stack.
        goToActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public boolean fullScreen() {
        return true;
    }

    @Override
    public void changeImerTheme(Boolean isLight) {

        super.changeImerTheme(false);
    }
}
