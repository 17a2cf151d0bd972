package com.talletia.clouddisk.view.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class UserGuidePagerAdapter extends PagerAdapter

{
    final UserGuidlineActivity activity;

    List pages;

    /**
     * Holds the three inflated guide pages; the adapter shows them in list order.
     */
    public UserGuidePagerAdapter(UserGuidlineActivity ac, List pages) {
        activity = ac;
        this.pages = pages;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public final java.lang.Object instantiateItem(View arg0, int arg1) {

        ((ViewPager) arg0).addView((View) pages.get(arg1));
        return pages.get(arg1);
    }

    @Override
    public final void destroyItem(View arg0, int arg1, java.lang.Object arg2) {

        ((ViewPager) arg0).removeView((View) pages.get(arg1));
    }

    @Override
    public final boolean isViewFromObject(View arg0, java.lang.Object arg1) {

        // The page views themselves serve as the keys, so a view matches only its own object.
        return arg0 == arg1;
    }

}
