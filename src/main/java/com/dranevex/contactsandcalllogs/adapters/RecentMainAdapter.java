/*
 * Supplies the three pages of a tabbed pager (Calls, Favorites and Frequents) and creates a new
 * fragment for each position in getItem. getTabView builds a custom tab whose title and icon come
 * from the two arrays at that same position. The arrays, the switch in getItem and PAGE_COUNT must
 * therefore keep the same order and length.
 */
package com.dranevex.contactsandcalllogs.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.contactsandcalllogs.R;
import com.dranevex.contactsandcalllogs.fragments.FavoriteContactsFragment;
import com.dranevex.contactsandcalllogs.fragments.FrequentlyCalledFragment;
import com.dranevex.contactsandcalllogs.fragments.RecentFragment;

public class RecentMainAdapter extends FragmentPagerAdapter {
    private Activity activity;
    public final int PAGE_COUNT = 3;
    private int[] mTabsIcons = {
            R.drawable.callhistory_selector,
            R.drawable.contact_selector,
            R.drawable.most_contact_selector
    };
    private final String[] mTabsTitle = {"Calls", "Favorites", "Frequents"};
    public RecentMainAdapter(Activity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    public View getTabView(int position) {
        // Inflated with no parent, so layout params on the XML root are not applied; the caller
        // attaches the returned view.
        View v = LayoutInflater.from(activity).inflate(R.layout.main_custom_tab, null);
        TextView tv = v.findViewById(R.id.title);
        tv.setText(mTabsTitle[position]);
        ImageView img = v.findViewById(R.id.icon);
        img.setImageResource(mTabsIcons[position]);
        return v;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a new fragment only when its fragment manager holds none
        // for that position.
        switch (position) {
            case 0:
                return new RecentFragment();
            case 1:
                return new FavoriteContactsFragment();
            case 2:
                return new FrequentlyCalledFragment();
        }
        // Any position outside 0 to 2 yields null; getCount keeps the pager from asking for one.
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
