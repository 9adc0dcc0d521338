package com.jaltano.sdk.union.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 登录界面 ViewPager 的 Fragment 适配器
 */
public class ItemAdapter_Fragment extends FragmentPagerAdapter {

    private List<Fragment> list;

    /**
     * The list is kept by reference. Page count and order follow it, so a change to it needs
     * notifyDataSetChanged.
     */
    public ItemAdapter_Fragment(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to size - 1; the pager does not ask past getCount.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
