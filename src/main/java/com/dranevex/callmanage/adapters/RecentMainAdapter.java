/*
 * Supplies a three-page tab pager with the pages Calls, Favorites and Frequents. One position from
 * 0 to 2 indexes all three lookups: getItem picks the page fragment, getPageTitle the title, and
 * getTabView builds the custom tab with that title and its selector icon.
 */
package com.dranevex.callmanage.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.fragments.FavoriteContactsFragment;
import com.dranevex.callmanage.fragments.FrequentlyCalledFragment;
import com.dranevex.callmanage.fragments.RecentFragment;

public class RecentMainAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of mTabsIcons and mTabsTitle. The pager asks only for positions below
     * it, while getTabView and getPageTitle throw ArrayIndexOutOfBoundsException for any higher
     * position.
     */
    public final int PAGE_COUNT = 3;

    /**
     * Parallel to mTabsTitle: index 0 is Calls, 1 Favorites, 2 Frequents.
     */
    private int[] mTabsIcons = {R.drawable.callhistory_selector, R.drawable.contact_selector, R.drawable.most_contact_selector};

    private final String[] mTabsTitle = {"Calls", "Favorites", "Frequents"};

    private Activity activity;

    public RecentMainAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;

    }

    public View getTabView(int position) {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied to
        // the returned view.
        View view = LayoutInflater.from(activity).inflate(R.layout.main_custom_tab, null);
        TextView tv = view.findViewById(R.id.title);
        tv.setText(mTabsTitle[position]);
        ImageView img = view.findViewById(R.id.icon);
        img.setImageResource(mTabsIcons[position]);
        return view;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet, so each call builds a new instance; other positions return null.
        switch (position) {
            case 0:
                return new RecentFragment();
            case 1:
                return new FavoriteContactsFragment();
            case 2:
                return new FrequentlyCalledFragment();
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return mTabsTitle[position];
    }
}
