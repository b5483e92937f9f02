/*
 * Pages fragments from a list of FragmentTabData, taking each page's fragment and title from the
 * entry at the same index and the page count from the list size.
 */
package com.dravera.ex.index;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dravera.ex.base.FragmentTabData;

import java.util.List;

/**
 * description : 首页主Fragment适配器
 */
public class MainFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * The index order of this list is the page order.
     */
    private final List<FragmentTabData> mPageInfo;

    public MainFragmentAdapter(FragmentManager fm, List<FragmentTabData> list) {
        super(fm);
        mPageInfo = list;
    }

    @Override
    public Fragment getItem(int index) {
        return mPageInfo.get(index).getFragment();
    }

    @Override
    public int getCount() {
        return mPageInfo.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageInfo.get(position).getTitle();
    }
}
