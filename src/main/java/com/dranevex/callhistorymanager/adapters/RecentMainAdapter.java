/*
 * Supplies the three pages of a tabbed screen: the calls, favourites and frequently called
 * fragments, in that order. The title and icon arrays are indexed by the same position as getItem,
 * so positions 0 to 2 must line up across the arrays, the switch and PAGE_COUNT. getTabView builds
 * the custom view for one tab from those two arrays.
 */
package com.dranevex.callhistorymanager.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callhistorymanager.R;
import com.dranevex.callhistorymanager.fragments.FavoriteContactsFragment;
import com.dranevex.callhistorymanager.fragments.FrequentlyCalledFragment;
import com.dranevex.callhistorymanager.fragments.RecentFragment;

public class RecentMainAdapter extends FragmentPagerAdapter {

    public final int PAGE_COUNT = 3;
    /**
     * Icon for each page, in page order.
     */
    private int[] mTabsIcons = {
            R.drawable.callhistory_selector,
            R.drawable.contact_selector,
            R.drawable.most_contact_selector};
    private final String[] mTabsTitle = {"Calls", "Favorites", "Frequents"};

    private Activity activity;

    public RecentMainAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the caller decides where the tab view is attached.
        View tab = LayoutInflater.from(activity).inflate(R.layout.main_custom_tab, null);
        TextView tv = (TextView) tab.findViewById(R.id.title);
        tv.setText(mTabsTitle[position]);
        ImageView im = (ImageView) tab.findViewById(R.id.icon);
        im.setImageResource(mTabsIcons[position]);
        return tab;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RecentFragment();
            case 1:
                return new FavoriteContactsFragment();
            case 2:
                return new FrequentlyCalledFragment();
        }
        // Positions outside 0 to 2 give null; getCount keeps the pager from asking for them.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabsTitle[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
