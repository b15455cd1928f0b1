/*
 * Supplies a three-page pager of call history, favorites and frequently called contacts. Each page
 * is paired with a title and a selector icon at the same index. getTabView builds a custom tab
 * view from those two arrays, and getItem creates the matching fragment.
 */
package com.dranevex.callloganalytics.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.callloganalytics.R;
import com.dranevex.callloganalytics.fragments.FavoriteContactsFragment;
import com.dranevex.callloganalytics.fragments.FrequentlyCalledFragment;
import com.dranevex.callloganalytics.fragments.RecentFragment;

public class RecentMainAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of both arrays below, since getPageTitle and getTabView index them by
     * position.
     */
    public final int PAGE_COUNT = 3;
    private Activity activity;
    private int[] mTabsIcons = {
            R.drawable.callhistory_selector,
            R.drawable.contact_selector,
            R.drawable.most_contact_selector
    };
    private final String[] mTabsTitle = {
            "Calls",
            "Favorites",
            "Frequents"
    };

    public RecentMainAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    public View getTabView(int position) {
        // Inflated with no parent; the caller attaches the returned view to its tab.
        View v = LayoutInflater.from(activity).inflate(R.layout.main_custom_tab, null);
        TextView tv = v.findViewById(R.id.title);
        tv.setText(mTabsTitle[position]);
        ImageView img = v.findViewById(R.id.icon);
        img.setImageResource(mTabsIcons[position]);
        return v;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each call builds a new fragment instance for the page.
                return new RecentFragment();
            case 1:
                return new FavoriteContactsFragment();
            case 2:
                return new FrequentlyCalledFragment();
        }
        // Any position outside 0 to 2 yields null.
        return null;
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
