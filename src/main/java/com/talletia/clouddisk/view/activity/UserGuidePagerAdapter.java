/*
 * Pager adapter for the new-user guide that serves a fixed list of page views supplied by
 * UserGuidlineActivity. Each page object is the View itself, so instantiateItem adds the view at
 * that position to the pager and returns it, destroyItem removes it again, and isViewFromObject
 * compares the two by identity. The page count is the list size.
 */
package com.talletia.clouddisk.view.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class UserGuidePagerAdapter extends PagerAdapter

{
    final UserGuidlineActivity activity;

    List pages;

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
    public final java.lang.Object instantiateItem(View container, int position) {

        ((ViewPager) container).addView((View) pages.get(position));
        return pages.get(position);
    }

    @Override
    public final void destroyItem(View container, int position, java.lang.Object object) {

        ((ViewPager) container).removeView((View) pages.get(position));
    }

    @Override
    public final boolean isViewFromObject(View view, java.lang.Object object) {

        return view == object;
    }

}
