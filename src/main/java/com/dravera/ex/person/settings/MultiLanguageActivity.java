/*
 * Shows a list of app languages with the current one checked, and on picking a different one asks
 * MultiLanguageUtil to apply it, then restarts the app or shows an error toast.
 * listActivityAdapter builds the list and stores the current language in currentMethod, which
 * onItemClick later compares against. The adapter must therefore be built before any click
 * arrives. Refresh and load-more are turned off because the list is built locally.
 */
package com.dravera.ex.person.settings;

import com.dravera.ex.App;
import com.dravera.ex.MultiLanguageUtil;
import com.dravera.ex.R;
import com.dravera.ex.base.NewBaseListActivity;
import com.dravera.ex.person_center.others.CheckAdapter;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.LanguageType;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;

import java.util.List;

public class MultiLanguageActivity extends NewBaseListActivity<IViewBase, BasePresenter<IViewBase>, LanguageType, CheckAdapter.MyViewHolder, CheckAdapter>{

    /**
     * Language in effect when the list was built; set in listActivityAdapter and read by
     * onItemClick.
     */
    private LanguageType currentMethod;
    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    @Override
    public CheckAdapter listActivityAdapter() {
        //获取当前的语言
        currentMethod = App.getApp().getLanguageType();

        // Entries are appended in display order; Ko goes between Ja and Pt only for whitelisted
        // users, so every later entry shifts down by one position.
        List<LanguageType> list = getListData();
        list.add(LanguageType.En); // 英语
        list.add(LanguageType.Id); // 印度尼西亚语
        list.add(LanguageType.De); // 德语
        list.add(LanguageType.Es); // Español
        list.add(LanguageType.Fi); // Finnish
        list.add(LanguageType.It); // Italiano
        list.add(LanguageType.Ja); // 日语

        // A null user never gets the Korean entry.
        UserInfo userInfo = App.getApp().getUserInfo();
        if(userInfo != null && userInfo.isKoreanWhite()){
            // 韩国白名单用户才有韩语
            list.add(LanguageType.Ko); // 한국어 -》 韩国语
        }

        list.add(LanguageType.Pt); // 葡萄牙语
        list.add(LanguageType.Ru); // 俄语
        list.add(LanguageType.Tr); // 土耳其语
        list.add(LanguageType.Uk); // Українська мова-》乌克兰语
        list.add(LanguageType.Vi); // Tiếng Việt-》越南语
        list.add(LanguageType.Tw); // 繁体中文
        return new CheckAdapter(this, list, App.getApp().getIsLight(), currentMethod);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.key_personal_language);
    }

    @Override
    public void onItemClick(LanguageType data, int position) {
        // Tapping the language already in use does nothing, so no restart happens.
        if(currentMethod == data) {
            return;
        }
        // The app restarts only on success; on failure the screen stays open with a toast.
        boolean updateSuccess = MultiLanguageUtil.getInstance().updateLanguage(this, data);
        if(updateSuccess) {
            App.getApp().reStartApp();
        } else {
            showFailToastMsg(getString(R.string.error));
        }
    }

    @Override
    public boolean canRefreshAndLoadMore(boolean flag) {
        return false;
    }

}
